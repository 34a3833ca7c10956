/*
 * Callback that AskNumberDialog invokes with the sanitized confirmed number.
 */
package unnamed;

public interface NumberConfirmListener {

  public void onNumberConfirm(String number);
}
