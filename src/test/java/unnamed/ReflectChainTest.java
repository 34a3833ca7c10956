package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.telecom.PhoneAccountHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReflectChainTest {

  private final ComponentName telephony = new ComponentName("com.android.phone", "TelephonyConnectionService");
  private final List<PhoneAccountHandle> handles = new ArrayList<>(Arrays.asList(
      new PhoneAccountHandle(telephony, "3"), new PhoneAccountHandle(telephony, "7")));

  /** The phone-account chain of TelephonyMethodsProvider, saved in TelephonyState and read back. */
  @Test
  public void savedChainRunsAgainstRealObjects() {
    TelephonyState state = new TelephonyState("indeInterface");
    state.putMethodBuilder("accountId", ReflectChainBuilder.seedObject()
        .method("get").namedArg(int.class, "slotId").stepDone()
        .method("getId").stepDone());
    TelephonyState restored = new TelephonyState(null);
    restored.fromSerialString(state.toSerialString());

    Map args = new HashMap();
    args.put("NAMED_SEED", handles);
    args.put("slotId", 1);
    Response response = new CallExecutor(restored.getMethodBuilder("accountId")).execute(args);

    assertEquals("indeInterface", restored.getInterfaceName());
    assertEquals(7, response.getVal(Integer.class));
  }

  /** Callers test getException before they read a value: a failing step must end the run there. */
  @Test
  public void failingStepGivesTheErrorAndNoValue() {
    ReflectChainBuilder builder = ReflectChainBuilder.seedObject()
        .method("get").namedArg(int.class, "slotId").stepDone()
        .method("getId").stepDone();
    Map args = new HashMap();
    args.put("NAMED_SEED", handles);
    args.put("slotId", 5);

    Response response = new CallExecutor(builder).execute(args);

    assertTrue(response.getException() instanceof IndexOutOfBoundsException);
    assertNull(response.getVal());
    assertTrue(new CallExecutor(ReflectChainBuilder.seedString("com.android.internal.telephony.RILConstants$SimCardID")
        .loadClass().field("ID_ZERO")).executeWithoutArgs().hasException());
  }
}
