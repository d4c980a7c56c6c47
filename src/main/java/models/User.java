package models;

/**
 * Adds account, contact and role data to Member. Every field here is a public string that starts
 * as null. Each setter stores its argument unchanged, null included, with no checks.
 */
public class User extends Member 
{	
	/**
	 * The accessors are spelled getAccess_token and setAccess_token, with a lower-case t, unlike
	 * the field name. Search for both spellings when renaming.
	 */
	public String mAccess_Token = null;
	public String mID = null;
	public String mLogout_hash = null;
	public String mLogin_url = null;
	public String mLogout_url = null;
	public String mNickname = null;
	public String mFirst_name = null;
	public String mLast_name = null;
	public String mEmail = null;
	public String mYim = null;
	public String mAim = null;
	public String mJabber = null;
	/**
	 * The user level is kept as a string, so any ordering or comparison is textual unless the
	 * caller parses it first.
	 */
	public String mUser_level = null;
	/**
	 * Role flags stay as text. This class never turns them into booleans, so every caller must
	 * read their values the same way.
	 */
	public String mIs_author = null;
	public String mIs_editor = null;
	public String mIs_administrator = null;
	public String mIs_contributor = null;

	
	/**
	 * @return the access_token
	 */
	public String getAccess_token() 
	{
		return mAccess_Token;
	}
	
	/**
	 * @param accessToken the mAccess_Token to set
	 */
	public void setAccess_token(String accessToken) 
	{
		mAccess_Token = accessToken;
	}
	
	/**
	 * @return the ID
	 */
	public String getID() 
	{
		return mID;
	}
	
	/**
	 * @param iD the mID to set
	 */
	public void setID(String iD) 
	{
		mID = iD;
	}

	/**
	 * @return the Logout_hash
	 */
	public String getLogout_hash() 
	{
		return mLogout_hash;
	}
	
	/**
	 * @param logout_hash the mLogout_hash to set
	 */
	public void setLogout_hash(String logout_hash) 
	{
		mLogout_hash = logout_hash;
	}
	
	/**
	 * @return the Login_url
	 */
	public String getLogin_url() 
	{
		return mLogin_url;
	}
	
	/**
	 * @param login_url the mLogin_url to set
	 */
	public void setLogin_url(String login_url) 
	{
		mLogin_url = login_url;
	}
	
	/**
	 * @return the Logout_url
	 */
	public String getLogout_url() 
	{
		return mLogout_url;
	}
	
	/**
	 * @param logout_url the mLogout_url to set
	 */
	public void setLogout_url(String logout_url) 
	{
		mLogout_url = logout_url;
	}
	
	/**
	 * @return the Nickname
	 */
	public String getNickname() 
	{
		return mNickname;
	}
	
	/**
	 * @param nickname the mNickname to set
	 */
	public void setNickname(String nickname) 
	{
		mNickname = nickname;
	}

	/**
	 * @return the First_name
	 */
	public String getFirst_name() 
	{
		return mFirst_name;
	}
	
	/**
	 * @param first_name the mFirst_name to set
	 */
	public void setFirst_name(String first_name) 
	{
		mFirst_name = first_name;
	}
	
	/**
	 * @return the Last_name
	 */
	public String getLast_name() 
	{
		return mLast_name;
	}
	
	/**
	 * @param last_name the mLast_name to set
	 */
	public void setLast_name(String last_name) 
	{
		mLast_name = last_name;
	}
	
	/**
	 * @return the Email
	 */
	public String getEmail() 
	{
		return mEmail;
	}
	
	/**
	 * @param email the mEmail to set
	 */
	public void setEmail(String email) 
	{
		mEmail = email;
	}
		
	/**
	 * @return the Yim
	 */
	public String getYim() 
	{
		return mYim;
	}
	
	/**
	 * @param yim the mYim to set
	 */
	public void setYim(String yim) 
	{
		mYim = yim;
	}
	
	/**
	 * @return the Aim
	 */
	public String getAim() 
	{
		return mAim;
	}
	
	/**
	 * @param aim the mAim to set
	 */
	public void setAim(String aim) 
	{
		mAim = aim;
	}
	
	/**
	 * @return the Jabber
	 */
	public String getJabber() 
	{
		return mJabber;
	}
	
	/**
	 * @param jabber the mJabber to set
	 */
	public void setJabber(String jabber) 
	{
		mJabber = jabber;
	}

	/**
	 * @return the User_level
	 */
	public String getUser_level() 
	{
		return mUser_level;
	}
	
	/**
	 * @param user_level the mUser_level to set
	 */
	public void setUser_level(String user_level) 
	{
		mUser_level = user_level;
	}

	/**
	 * @return the Is_author
	 */
	public String getIs_author() 
	{
		return mIs_author;
	}
	
	/**
	 * @param is_author the mIs_author to set
	 */
	public void setIs_author(String is_author) 
	{
		mIs_author = is_author;
	}

	/**
	 * @return the Is_editor
	 */
	public String getIs_editor() 
	{
		return mIs_editor;
	}
	
	/**
	 * @param is_editor the mIs_editor to set
	 */
	public void setIs_editor(String is_editor) 
	{
		mIs_editor = is_editor;
	}
	
	/**
	 * @return the Is_administrator
	 */
	public String getIs_administrator() 
	{
		return mIs_administrator;
	}
	
	/**
	 * @param is_administrator the mIs_administrator to set
	 */
	public void setIs_administrator(String is_administrator) 
	{
		mIs_administrator = is_administrator;
	}
	
	/**
	 * @return the Is_contributor
	 */
	public String getIs_contributor() 
	{
		return mIs_contributor;
	}
	
	/**
	 * @param is_contributor the mIs_contributor to set
	 */
	public void setIs_contributor(String is_contributor) 
	{
		mIs_contributor = is_contributor;
	}
}
