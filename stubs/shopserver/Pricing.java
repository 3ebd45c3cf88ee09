// The replacement of the shop's server written for this project: the settlement prices of SERVER.md §5
// (member prices, the best 满减 rule of the store, one member coupon) over a list of cart rows.
package shopserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class Pricing {

	long zePrice;
	long member;
	long reduce;
	long base2;
	long discount;
	long yfPrice;
	JSONObject rule;
	JSONObject coupon;
	/** False when a coupon was asked for that is not usable here. */
	boolean couponOk = true;
	final List<JSONObject> usable = new ArrayList<JSONObject>();
	final JSONArray cxMaps = new JSONArray();

	Pricing(Shop shop, JSONObject store, String memberId, List<JSONObject> rows, String memCouponId) {
		for (JSONObject row : rows) {
			long num = Shop.L(row, "num");
			zePrice += shop.oldPrice(row) * num;
			member += (shop.oldPrice(row) - Shop.L(row, "price")) * num;
		}
		if (member > 0) {
			cxMaps.put(Shop.o("cxConTitle", "会员价", "cxConDesc", "会员商品优惠", "cxConSoValue", String.valueOf(member), "cxConIfValue", ""));
		}
		long base1 = zePrice - member;
		JSONArray rules = store.optJSONArray("promotions");
		for (int i = 0; rules != null && i < rules.length(); i++) {
			JSONObject r = rules.optJSONObject(i);
			if (Shop.L(r, "threshold") <= base1 && (rule == null || Shop.L(r, "reduce") > reduce)) {
				rule = r;
				reduce = Shop.L(r, "reduce");
			}
		}
		if (rule != null) {
			cxMaps.put(Shop.o("cxConTitle", rule.optString("title"), "cxConDesc", ruleDesc(), "cxConSoValue", String.valueOf(reduce),
					"cxConIfValue", String.valueOf(Shop.L(rule, "threshold"))));
		}
		base2 = base1 - reduce;
		long now = System.currentTimeMillis();
		for (JSONObject mc : shop.memberCoupons) {
			if (mc.optString("memberId").equals(memberId) && shop.usable(mc, store.optString("id"), base2, now)) {
				usable.add(mc);
				if (mc.optString("id").equals(memCouponId)) {
					coupon = mc;
				}
			}
		}
		if (coupon != null) {
			discount = off(shop.template(coupon), base2);
		} else if (memCouponId != null && memCouponId.length() > 0) {
			couponOk = false;
		}
		yfPrice = Math.max(0, base2 - discount);
	}

	/** What a coupon of this template takes off the amount base: cash up to base, a discount rounded down and capped. */
	static long off(JSONObject tpl, long base) {
		if ("1".equals(tpl.optString("couponType"))) {
			long d = base * (100 - Shop.L(tpl, "rate")) / 100;
			long cap = Shop.L(tpl, "cap");
			return cap > 0 ? Math.min(d, cap) : d;
		}
		return Math.min(Shop.L(tpl, "value"), base);
	}

	private String ruleDesc() {
		return "满" + Shop.yuan(Shop.L(rule, "threshold")) + "元减" + Shop.yuan(reduce) + "元";
	}

	/** The priceMap of settlement, coupon choice, order detail and order lists (their fields together). */
	JSONObject priceMap() {
		String cid = coupon == null ? "" : coupon.optString("id");
		return Shop.o("zePrice", String.valueOf(zePrice), "yfPrice", String.valueOf(yfPrice),
				"canUseCountDesc", usable.size() + "张可用", "memCouponId", cid, "couponId", cid,
				"dyCouponDesc", coupon == null ? "" : "已抵用" + Shop.money(discount) + "元", "cxMaps", cxMaps,
				"cxSoKey", rule == null ? "" : rule.optString("id"), "cxTitle", rule == null ? "" : rule.optString("title"),
				"cxDesc", rule == null ? "" : ruleDesc(), "cxGroup", rule == null ? "" : "mj",
				"cxSoValue", rule == null ? "" : String.valueOf(reduce),
				"cxIfValue", rule == null ? "" : String.valueOf(Shop.L(rule, "threshold")));
	}
}
