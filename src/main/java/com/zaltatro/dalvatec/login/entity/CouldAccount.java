package com.zaltatro.dalvatec.login.entity;

/**
 * The cloud IM account of a user (GET /show/v1/cloud_account/{id}).
 */
public class CouldAccount {
    public String sip_username;
    public String sip_password;
}
