/*
 * Immutable result of CodeBugReporter; moduleName joins source and component with ":", as in
 * "Ui:a.b".
 */
package unnamed;

public final class ErrorReport {

  public final String moduleName, className, errStr;
  public final int lineNo;

  ErrorReport(String errStr, String module, String component, String className, int lineNo) {

    this.errStr = errStr;
    this.moduleName = module + ":" + component;
    this.className = className;
    this.lineNo = lineNo;
  }
}
