/*
 * Accepts only file names that host's date helper treats as valid date stamps, so other files
 * escape pruning.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

final class LogFileFilter implements FilenameFilter {

  final FileLogWriter owner;

  LogFileFilter(FileLogWriter owner) {

    this.owner = owner;
  }

  @Override
  public boolean accept(File dir, String name) {

    return LogDispatcher.host.date.isValidDateStamp(name);
  }
}
