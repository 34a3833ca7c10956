package unnamed;

import in.zalridor.mu.ds.Json;

/**
 * A USSD sample kept per mask, the USSD with its values masked (model category "SampleMask").
 */
final class MaskSampleUssd extends SampleUssd {

  MaskSampleUssd(String category, String key, Json val, int version) {
    super(category, key, val, version);
  }
}
