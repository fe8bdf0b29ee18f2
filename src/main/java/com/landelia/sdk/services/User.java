/*
 * Holds a player's profile as public string fields filled by other code, and formats every field
 * except email as one name => value line each.
 */
package com.landelia.sdk.services;

/**
 * 玩家信息
 */
public class User {

	public String uid;

	public String name;

	public String email;

	public String nickName;

	public String face;

	public String level;

	public String ffDou;

	public String timestamp;

	public String sign;

	@Override
	public String toString() {
		// No newline follows the last field, sign.
		StringBuffer buffer = new StringBuffer();
		buffer.append("uid => ").append(uid).append("\n");
		buffer.append("name => ").append(name).append("\n");
		buffer.append("nickName => ").append(nickName).append("\n");
		buffer.append("face => ").append(face).append("\n");
		buffer.append("level => ").append(level).append("\n");
		buffer.append("ffDou => ").append(ffDou).append("\n");
		buffer.append("timestamp => ").append(timestamp).append("\n");
		buffer.append("sign => ").append(sign);
		return buffer.toString();
	}
}
