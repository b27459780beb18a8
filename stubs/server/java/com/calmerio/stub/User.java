// Stand-in for the app's server: one account of the stand-in server (StubServer), shared by the old
// "act" API and the new Api_v4 API. Fields are public so tests can read and seed an account's state.
package com.calmerio.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class User {
	public final String uid;
	public final String phone;
	public String password;
	public String nick = "", trueName = "", gender = "", email = "", qq = "", idno = "", face = "";
	/** Escrow account opened (else till.reg_uri asks to open one); bank card bound (else till.card_uri). */
	public boolean escrow, card;
	/** Old API: wrong passwords in a row, and the lock set at the fifth. */
	public int wrong;
	public boolean locked;
	public double balance;
	/** 高手币 earned by daily sign-ins; the grade follows from them. */
	public int coins;
	public int hasOpenPnrButUmp = 1, hasOpenAutoBid = 1;
	/** Recommender's uid (高手码) given at registration. */
	public String rcmder = "";
	public String lastSign = "", pendingEmail = "", appVersion = "", quit = "";
	/** Records: red packets, fund flows, old personal-centre log, favourites/follows, investments. */
	public final List<Map<String, Object>> gifts = new ArrayList<Map<String, Object>>();
	public final List<Map<String, Object>> funds = new ArrayList<Map<String, Object>>();
	public final List<Map<String, Object>> logs = new ArrayList<Map<String, Object>>();
	public final List<Map<String, Object>> collects = new ArrayList<Map<String, Object>>();
	public final List<Map<String, Object>> investments = new ArrayList<Map<String, Object>>();
	/** Old profile items changed (nick, gender, idno, email) with the time in seconds. */
	public final Map<String, Long> changed = new HashMap<String, Long>();
	/** Investor questionnaire of the old API, as sent. */
	public Map<String, String> questionnaire;
	/** How many log entries / projects / answers to my questions the user has already seen. */
	public int logsSeen, projectsSeen, answersSeen;

	public User(String uid, String phone, String password) {
		this.uid = uid;
		this.phone = phone;
		this.password = password;
	}

	/** The name shown to others: nickname, else the phone with its middle hidden. */
	public String shownName() {
		if (nick.length() > 0) return nick;
		return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
	}
}
