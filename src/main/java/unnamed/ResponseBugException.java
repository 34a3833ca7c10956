/*
 * Unchecked exception that `Response.getVal(Class)` records when the stored value cannot be cast.
 */
package unnamed;

@SuppressWarnings("unused")
public class ResponseBugException extends RuntimeException {

  private static final long serialVersionUID = 1;

  public ResponseBugException() {

  }

  public ResponseBugException(String string) {
    super(string);
  }

  public ResponseBugException(Throwable throwable) {
    super(throwable);
  }

  public ResponseBugException(String string, Throwable throwable) {
    super(string, throwable);
  }
}
