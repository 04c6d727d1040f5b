/*
 * Carries five captcha-result strings as a serializable bean whose getters never return null. Each
 * getter stores "" back into its field when the field is null or empty, and then returns it, so a
 * read can change state. Setters store the argument as given, null included.
 */
package com.nordavia.ai.lib_network.bean;

import java.io.Serializable;

public class AliGetSmsCodeInfo implements Serializable {
    private String captcha_id;
    private String lot_number;
    private String pass_token;
    private String gen_time;
    private String captcha_output;

    public String getCaptcha_id() {
        // For example, after setCaptcha_id(null) the first getCaptcha_id() writes "" into the
        // field and returns it, and later reads return that same "".
        if (captcha_id == null || captcha_id.isEmpty()) {
            captcha_id = "";
        }
        return captcha_id;
    }

    public void setCaptcha_id(String captcha_id) {
        this.captcha_id = captcha_id;
    }

    public String getLot_number() {
        if (lot_number == null || lot_number.isEmpty()) {
            lot_number = "";
        }
        return lot_number;
    }

    public void setLot_number(String lot_number) {
        this.lot_number = lot_number;
    }

    public String getPass_token() {
        if (pass_token == null || pass_token.isEmpty()) {
            pass_token = "";
        }
        return pass_token;
    }

    public void setPass_token(String pass_token) {
        this.pass_token = pass_token;
    }

    public String getGen_time() {
        if (gen_time == null || gen_time.isEmpty()) {
            gen_time = "";
        }
        return gen_time;
    }

    public void setGen_time(String gen_time) {
        this.gen_time = gen_time;
    }

    public String getCaptcha_output() {
        if (captcha_output == null || captcha_output.isEmpty()) {
            captcha_output = "";
        }
        return captcha_output;
    }

    public void setCaptcha_output(String captcha_output) {
        this.captcha_output = captcha_output;
    }
}
