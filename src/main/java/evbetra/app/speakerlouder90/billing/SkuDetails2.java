/*
 * Wraps one SKU JSON string, keeping the raw text for toString and its productId for lookups by
 * BillingCache.
 */
package evbetra.app.speakerlouder90.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails2 {
  private final String json;
  private final String productId;
  public SkuDetails2(String skuType, String json) throws JSONException {
    this.json = json;
    // Throws JSONException for malformed text. A missing productId is read through optString
    // rather than failing.
    JSONObject jsonObject = new JSONObject(json);
    this.productId = jsonObject.optString("productId");
    String type = jsonObject.optString("type");
    String price = jsonObject.optString("price");
    long priceAmountMicros = jsonObject.optLong("price_amount_micros");
    String priceCurrencyCode = jsonObject.optString("price_currency_code");
    String title = jsonObject.optString("title");
    String description = jsonObject.optString("description");
  }

  public String getProductId() {
    return productId;
  }

  @Override
  public String toString() {
    return "SkuDetails:" + json;
  }
}
