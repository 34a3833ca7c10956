package unnamed;

import in.zalridor.mu.ds.Json;

/**
 * A USSD sample kept per ad text (model category "SampleAd").
 */
final class AdSampleUssd extends SampleUssd {

  AdSampleUssd(String category, String key, Json val, int version) {
    super(category, key, val, version);
  }
}
