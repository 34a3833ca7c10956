/*
 * Callbacks through which SimRegistration reports progress, errors, success or failure.
 */
package unnamed;

public interface RegistrationListener {

  void onProgress(int percent, int max);
  void onError(AppErrorType errType);
  void onError(ResponseCode code);
  void onSuccess();
  void onFailure();
}
