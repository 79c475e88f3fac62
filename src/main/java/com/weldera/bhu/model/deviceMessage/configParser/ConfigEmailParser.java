/*
 * Maps the email section of an INI-format configuration text to a single Email object and writes
 * it back. Parsing fills the one Email created in the constructor, so every call returns that same
 * object. Saving sets eight keys in the section named exactly email and writes the merged
 * configuration to monitor.cfg on the SD card.
 */
package com.weldera.bhu.model.deviceMessage.configParser;

import android.app.Activity;

import com.weldera.bhu.model.deviceMessage.ConfigType;
import com.weldera.bhu.model.deviceMessage.ConfigType.Email;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.IniEditor;

import greendroid.util.SDcardFileUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ConfigEmailParser {
	Activity act;
	/**
	 * Shared result returned by every parse. If no section matches, it keeps whatever values it
	 * already held.
	 */
	Email emailConfig;
	public ConfigEmailParser(Activity mact) {
		act = mact;
		emailConfig = new ConfigType().new Email();
	}
	
	public Email parser(String configTxt) {
		IniEditor ini = new IniEditor();
		try {
			ini.load(new ByteArrayInputStream(configTxt.getBytes(Const.CHARACTER_FORMATER)));
			ArrayList<String> sections = (ArrayList<String>) ini.sectionNames();
			for (int i = 0; i < sections.size(); i++) {
				// Any section name containing email matches. With several matches, the values of
				// the last one read remain.
				if (sections.get(i).contains("email")) {
					emailConfig.section = sections.get(i);
					emailConfig.smtp_server = ini.get(emailConfig.section, "smtp_server");
					emailConfig.smtp_user = ini.get(emailConfig.section, "smtp_user");
					try {
						// A non-integer email_enabled skips only this field, leaving enabled at
						// its previous value. The remaining keys are still read.
						emailConfig.enabled = Integer.parseInt(ini.get(emailConfig.section, "email_enabled")) ;
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					emailConfig.smtp_password = ini.get(emailConfig.section, "smtp_password");
					emailConfig.mail_from = ini.get(emailConfig.section, "mail_from");
					emailConfig.mail_recipient1 = ini.get(emailConfig.section, "mail_recipient1");
					emailConfig.mail_recipient2 = ini.get(emailConfig.section, "mail_recipient2");
					emailConfig.mail_recipient3 = ini.get(emailConfig.section, "mail_recipient3");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return emailConfig;
	}
	
	/**
	 * @description 保存邮件配置信息
	 * @param configTxt
	 * @param email
	 * @return  
	 * true -保存成功
	 * false -保存失败
	 */
	public boolean saveConfig(String configTxt,
			Email email) {
		IniEditor ini = new IniEditor();
		boolean isSave = false;
		try {
			ini.load(new ByteArrayInputStream(configTxt.getBytes(Const.CHARACTER_FORMATER)));
				// Writes go to the section named exactly email, not to email.section. A section
				// that parse matched under a longer name containing email is therefore not the one
				// updated.
				ini.set("email", "email_enabled", String.valueOf(email.enabled));
				ini.set("email", "smtp_server", email.smtp_server);
				ini.set("email", "smtp_user", email.smtp_user);
				ini.set("email", "smtp_password", email.smtp_password);
				ini.set("email", "mail_from", email.mail_from);
				ini.set("email", "mail_recipient1", email.mail_recipient1);
				ini.set("email", "mail_recipient2", email.mail_recipient2);
				ini.set("email", "mail_recipient3", email.mail_recipient3);
			ini.save(SDcardFileUtil.getSDCardDirectory()+"/BHU/data"+"/"+"monitor.cfg");
			// Reached only after save returns without an IOException.
			isSave = true;
		} catch (IOException e) {
			e.printStackTrace();
			isSave = false;
		}
		return isSave;
	}

}
