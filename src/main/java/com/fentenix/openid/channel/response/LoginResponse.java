/*
 * Parsed login reply for command 8857 that copies login token, voucher, mobile, email, user IDs
 * and registration type from the reply's Body object.
 */
package com.fentenix.openid.channel.response;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

//登录
public class LoginResponse extends BaseResponse implements Serializable {

    private String loginToken;
    private String voucher;
    private String mobile;

    private String alternateToken;
    private int userId;
    /**
     * Stays -1 when the reply has no OldUserID.
     */
    private int oldUserId = -1;
    private int regType;

    private String email;

    public LoginResponse() {
        info.cmdId = 8857;
    }

    public final String getLoginToken() {
        return loginToken;
    }

    public final int getRegType() {
        return regType;
    }

    public final String getAlternateToken() {
        return alternateToken;
    }

    public final String getVoucher() {
        return voucher;
    }

    public final String getMobile() {
        return mobile;
    }

    public final int getUserId() {
        return userId;
    }

    public final int getOldUserId() {
        return oldUserId;
    }

    @Override
    public final void parseBody(JSONObject param) {
        // A null param throws NullPointerException, which escapes this method and is printed by
        // createResponse.
        try {
            JSONObject body;
            // A missing or non-object Body throws JSONException, so every field keeps its default.
            if ((body = param.getJSONObject("Body")) == null) {
                return;
            }
            if (!param.has("Body")) {
                return;
            }
            // Each field is read only when present, in this order; for example, Body {"UserID":7}
            // gives userId 7, oldUserId -1, regType 0 and null tokens.
            if (body.has("LoginToken")) {
                loginToken = body.getString("LoginToken");
            }
            if (body.has("Voucher")) {
                voucher = body.getString("Voucher");
            }
            if (body.has("Mobile")) {
                mobile = body.getString("Mobile");
            }
            if (body.has("Email")) {
                email = body.getString("Email");
            }
            if (body.has("UserID")) {
                userId = body.getInt("UserID");
            }
            if (body.has("OldUserID")) {
                oldUserId = body.getInt("OldUserID");
            }
            if (body.has("RegType")) {
                regType = body.getInt("RegType");
            }
            return;
        } catch (JSONException e) {
            return;
        }
    }
}
