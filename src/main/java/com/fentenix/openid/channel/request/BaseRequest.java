/*
 * Builds the string sent for each request subclass. The shared header becomes a JSON object, and
 * fillBody adds the subclass's fields under bodyKey. The serialized result is wrapped under data,
 * with its encrypted form and an encryptkey when an encryptor is set. Subclasses set header.cmdId
 * in their constructors to mark the command.
 */
package com.fentenix.openid.channel.request;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.fentenix.openid.channel.util.Logger;
import com.fentenix.openid.channel.network.CommonParams;
import com.fentenix.openid.crypto.AesRsaPayloadEncryptor;
import com.fentenix.openid.crypto.CryptoConfig;
import com.fentenix.openid.crypto.PayloadEncryptor;

public abstract class BaseRequest implements Request
{
	private final String tag = BaseRequest.class.getSimpleName();
	protected CommonParams header;
	PayloadEncryptor encryptor;
	
	public BaseRequest()
	{
		header = new CommonParams();
		encryptor = new AesRsaPayloadEncryptor();
	}
	
	protected abstract JSONObject fillBody(JSONObject body);
	
	public String bodyKey = "Body";
	
	public final String buildRequest()
	{
		try
		{
			JSONObject request = new JSONObject();
			JSONObject head = header.toJson(request);
			// fillBody must return the header object with the body added; a null return makes
			// toString throw, and the catches below turn that into a null result.
			JSONObject body = fillBody(head);
			String src = body.toString();
			// the plain request carries passwords and SMS codes, so only its size is logged
			Logger.debug("req:src length=" + (src == null ? 0 : src.length()));
			if(src == null || src.length() <= 0)
				return null;
			if(encryptor == null)
			{
				JSONObject encrypt = new JSONObject();
				encrypt.put("data", src);
				return encrypt.toString();
			}
			
			Map map = encryptor.encryptPayload(src);
			JSONObject encrypt = new JSONObject();
			encrypt.put("data", map.get("AES_DATA"));
			// The encryptkey puts the key version and key sequence from CryptoConfig ahead of the
			// RSA_DATA part of the encrypted map.
			encrypt.put("encryptkey", CryptoConfig.getInstance().getKeyVersion() + CryptoConfig.getInstance().getKeySeq() + map.get("RSA_DATA"));
			return encrypt.toString();
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		catch(Error e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
