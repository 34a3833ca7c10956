/*
 * Callback with two outcomes: a chosen Date, or a cancellation that carries no date.
 */
package unnamed;

import java.util.Date;

public interface DatePickerListener {

    void onDateSet(Date date);

    void onDateCancel();

}
