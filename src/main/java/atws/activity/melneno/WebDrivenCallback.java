/*
 * A single-method callback that receives a return code, which may be null.
 */
package atws.activity.melneno;

public interface WebDrivenCallback {
   void onResult(Integer returnCode);
}
