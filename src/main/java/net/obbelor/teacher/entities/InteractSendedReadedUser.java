/*
 * Holds two string values, noread and read, that are filled from a JSON object or JSON text or set
 * through the setters. Both JSON-taking constructors hand off to constructJson; the String one
 * first parses the text and throws on malformed JSON.
 */
package net.obbelor.teacher.entities;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 互动发送人数和阅读人数(应发送人数和已阅读人数)
 *
 */
public class InteractSendedReadedUser implements Serializable
{
	private static final long serialVersionUID = -1642028877660832007L;

	private String noread;
	private String read;

	public InteractSendedReadedUser()
	{
	}

	public InteractSendedReadedUser(JSONObject jsonObject) throws Exception
	{
		constructJson(jsonObject);
	}

	public InteractSendedReadedUser(String json) throws Exception
	{
		JSONObject jsonObject = new JSONObject(json);
		constructJson(jsonObject);
	}

	private void constructJson(JSONObject jsonObject)
	{
		try
		{
			// Each key is copied only when it is present and not JSON null; otherwise the field
			// stays null.
			if (!jsonObject.isNull("noread"))
			{
				noread = jsonObject.getString("noread");
			}
			if (!jsonObject.isNull("read"))
			{
				read = jsonObject.getString("read");
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		} catch (Exception e)
		{
		}
	}

	public String getNoread()
	{
		return noread;
	}

	public void setNoread(String noread)
	{
		this.noread = noread;
	}

	public String getRead()
	{
		return read;
	}

	public void setRead(String read)
	{
		this.read = read;
	}

}
