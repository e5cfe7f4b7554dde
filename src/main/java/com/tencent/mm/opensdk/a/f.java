package com.tencent.mm.opensdk.a;

import org.json.JSONObject;

/**
 * Pay report event. {@link #b()} serializes it to JSON; fields left null are not serialized.
 */
public final class f {

    // identity
    public String H = "android";   // platform
    public String I = "opensdk";   // sys_id
    public String J;               // trace_id
    public String appId;
    public String K;               // sdk_ver
    public String L;               // wechat_ver
    public String M;               // os_ver
    public int N;                  // os_api

    // pay context
    public String prepayId;
    public String partnerId;
    public int O = 0;              // is_resend
    public long P;                 // ts

    // phase / step
    public String Q;               // command
    public String R;               // stage
    public String S;               // step
    public String T;               // outcome
    public String U;               // reason_category
    public String V;               // reason

    // timing / errors / custom
    public Long W;                 // cost_ms
    public String X;               // cost_type
    public String Y;               // channel
    public Integer Z;              // err_code
    public Integer aa;             // sys_code
    public String result;
    public JSONObject ab;          // ext

    /**
     * Serializes the set fields into a JSONObject.
     * Returns null on failure; callers filter out nulls.
     */
    public final JSONObject b() {
        // Any exception returns null, and b.b(List) then skips this event.
        try {
            JSONObject o = new JSONObject();
            // putOpt skips nulls, so an unset string field leaves no key. platform and sys_id
            // start with values and appear unless set to null.
            o.putOpt("platform", H);
            o.putOpt("sys_id", I);
            o.putOpt("trace_id", J);
            o.putOpt("app_id", appId);
            o.putOpt("sdk_ver", K);
            o.putOpt("wechat_ver", L);
            o.putOpt("os_ver", M);
            // os_api and ts are left out when zero or negative.
            if (N > 0) o.put("os_api", N);
            o.putOpt("prepay_id", prepayId);
            o.putOpt("partner_id", partnerId);
            // is_resend is always written, defaulting to 0.
            o.put("is_resend", O);
            if (P > 0) o.put("ts", P);

            o.putOpt("command", Q);
            o.putOpt("stage", R);
            o.putOpt("step", S);
            o.putOpt("outcome", T);
            o.putOpt("reason_category", U);
            o.putOpt("reason", V);
            // Boxed fields use null for unset, so a value of 0 here is still written.
            if (W != null) o.put("cost_ms", W.longValue());
            o.putOpt("cost_type", X);
            o.putOpt("channel", Y);
            if (Z != null) o.put("err_code", Z.intValue());
            if (aa != null) o.put("sys_code", aa.intValue());
            o.putOpt("result", result);

            // ext is nested as a JSON object, not as a string.
            o.putOpt("ext", ab);
            return o;
        } catch (Throwable t) {
            return null;
        }
    }
}
