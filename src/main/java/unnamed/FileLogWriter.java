/*
 * Background consumer that takes JSON log lines from the owner's pending queue and appends each to
 * a file named by today's date stamp in a logs folder on external storage. The constructor opens
 * the writer and starts the thread only if that succeeds. openWriter closes any previous writer,
 * checks storage permission, creates the folder, deletes files older than three days and opens
 * today's file. After any failure in the loop, the writer is reopened; the thread stops once a
 * reopen fails. LogDispatcher reads running to decide when to build a new writer.
 */
package unnamed;

import android.os.Environment;

import in.zalridor.mu.ds.Json;

import java.io.File;
import java.io.FileWriter;

final class FileLogWriter implements Runnable {

  final LogDispatcher owner;
  /**
   * Volatile because LogDispatcher clears it from another thread; the loop notices only after its
   * current take returns.
   */
  volatile boolean running;

  private FileWriter writer;
  private File logDir;
  private boolean toastShown;
  private Thread thread;

  FileLogWriter(LogDispatcher owner) {

    this.owner = owner;
    this.logDir = new File(Environment.getExternalStorageDirectory(), AppConstants.LOGS_FOLDER_NAME);

    if (openWriter()) {

      thread = new Thread(this);
      running = true;
      thread.start();
    }

    LogDispatcher.host.eventBus.subscribe(this, "Android.DayChange");
  }

  @Override
  public void run() {

    LogDispatcher.host.log.debug("Run called for file logger");
    while (running) {

      try {

        // Blocks until a line is queued.
        String msg = (String) owner.pending.take();
        if (null != msg) {

          if (writer == null && !openWriter()) {

            running = false;
            break;
          }

          // Same monitor as the synchronized openWriter, so the writer is not swapped during an
          // append.
          synchronized (this) {
            writer.append(msg).append('\n');
            writer.flush();
          }
        }

      } catch (InterruptedException e) {

        LogDispatcher.host.codeBug(e);
        if (!openWriter()) {

          running = false;
          break;
        }

      } catch (Throwable e) {

        if (!openWriter()) {

          running = false;
          break;
        }
      }
    }
  }

  /**
   * Reopening picks up the new date stamp, so later lines go to the new day's file.
   */
  private void onEvent(String type, Json data) {

    openWriter();
  }

  private synchronized boolean openWriter() {

    if (null != writer) {
      LogDispatcher.host.file.closeQuietly(writer);
    }

    if (!PermissionGroup.STORAGE.hasPermission()) {

      LogDispatcher.host.log.error("Missing storage permission exiting");
      return false;
    }

    if (!logDir.exists() && !logDir.mkdirs()) {

      if (!toastShown) {

        LogDispatcher.host.screen.showToastIfDebug("Unable to make Logging root:" + logDir.getName()
            + " storageState:" + Environment.getExternalStorageState());
        toastShown = true;
      }
      return false;
    }

    // Drop log files older than three days
    File logs[] = logDir.listFiles(new LogFileFilter(this));
    // File names are date stamps, which are parsed back into dates to judge their age.
    for (File file : logs) {

      String dateStamp = file.getName();
      long date = LogDispatcher.host.date.getDateByDateStamp(dateStamp).getTime();

      if (!LogDispatcher.host.date.isWithinDays(date, 3)) {
        if (file.delete()) {
          LogDispatcher.host.log.info("Deleted log file:{}", dateStamp);
        }
      }
    }

    try {

      File outputFile = new File(logDir, LogDispatcher.host.date.getDateStampToday());
      // Append mode keeps lines already written to today's file.
      writer = new FileWriter(outputFile, true);

    } catch (Throwable e) {

      LogDispatcher.host.codeBug(e);
      LogDispatcher.host.file.closeQuietly(writer);
      return false;
    }

    return true;
  }
}
