/*
 * Holds a username and password in final fields, which Gson writes under the JSON keys "username"
 * and "password".
 */
package de.calbezo.core.api.bodies;

import com.google.gson.annotations.SerializedName;

public class CreateSessionBody {
	@SerializedName("username")
	private final String username;
	
	@SerializedName("password")
	private final String password;
	
	public CreateSessionBody(final String username, final String password) {
		this.username = username;
		this.password = password;
	}
}
