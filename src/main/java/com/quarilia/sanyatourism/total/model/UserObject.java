/*
 * Serializable profile of the logged-in user. The constructor sets every field except u_type,
 * which starts at 0 and has its own setter. Of the other fields only the user name can be changed
 * afterwards. The password is kept as given and returned by getPw.
 */
package com.quarilia.sanyatourism.total.model;

import java.io.Serializable;

/**
 * 登录用户
 */
public class UserObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private String user_name;
	private String user_address;
	private String user_email;
	private int country_code;
	private String user_phone;
	private String head;
	private int user_id;
	private String pw;
	/**
	 * 登录方式
	 */
	private int u_type = 0;

	public UserObject(String user_name, String user_address, String user_email, int country_code,
			String user_phone, String head, int user_id, String pw) {
		this.user_name = user_name;
		this.user_address = user_address;
		this.user_email = user_email;
		this.country_code = country_code;
		this.user_phone = user_phone;
		this.head = head;
		this.user_id = user_id;
		this.pw = pw;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_phone() {
		return user_phone;
	}

	public int getUser_id() {
		return user_id;
	}

	public String getPw() {
		return pw;
	}

	public int getU_type() {
		return u_type;
	}

	public void setU_type(int u_type) {
		this.u_type = u_type;
	}
}
