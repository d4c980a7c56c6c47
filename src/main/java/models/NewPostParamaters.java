/*
 * Collects the form values for creating a post and keeps each one in two places: a public String
 * field and, through its setter, an entry in postingParams keyed by the form name.
 * populateNewPostParamatersFromPostEditObj builds an instance from a Postedit, copying its user,
 * action and nonce values and fixing a few others, after which title, content, categories and the
 * date can be added through the setters or setTimeDateParameters. FieldsToHttpPostParamsString
 * ignores the map and builds a URL-encoded body by reflection, reading each public field through
 * its getter. A value written straight to a public field therefore appears in that string but not
 * in the map, and a value set only through setComment_status appears in the string alone.
 */
package models;

import enums.eHttpMethodType;

import interfaces.IPostParamaterBundle;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import networking.MSAHttpParameters;

public class NewPostParamaters extends MSAHttpParameters implements IPostParamaterBundle {
	/**
	 * Maps each form name to its value and is written by every setter except setComment_status.
	 * Keys equal the field names except for three: wp-preview, tax_input[post_tag] and
	 * meta-box-order-nonce. It is package-private, so getFields skips it when the string is built.
	 * A setter called with null stores a null value here, which HashMap accepts.
	 */
	Map<String, String> postingParams = new HashMap<String, String>();
	/**
	 * Each public String field becomes one name=value pair in FieldsToHttpPostParamsString, and a
	 * null becomes an empty value. A new field here also needs a public getter named get plus the
	 * field name with its first character upper-cased, or it is left out of the string.
	 */
	public String _wpnonce = null;
	public String user_ID = null;
	public String action = null;
	public String originalaction = null;
	public String comment_status = null;
	public String post_author = null;
	public String post_type = null;
	public String original_post_status = null;
	public String referredby = null;
	public String temp_ID = null;
	public String post_ID = null;
	public String wp_preview = null;
	public String hidden_post_status = null;
	public String post_status = null;
	public String hidden_post_password = null;
	public String hidden_post_sticky = null;
	public String hidden_post_visibility = null;
	public String sticky = null;
	public String visibility = null;
	/**
	 * jj, mm, aa, hh, mn and ss receive day, month, year, hour, minute and second in
	 * setTimeDateParameters. The hidden_ and cur_ fields below hold copies of the same six values.
	 */
	public String jj = null;
	public String mm = null;
	public String aa = null;
	public String mn = null;
	public String hh = null;
	public String ss = null;
	public String hidden_jj = null;
	public String hidden_mm = null;
	public String hidden_aa = null;
	public String hidden_mn = null;
	public String hidden_hh = null;
	public String hidden_ss = null;
	public String cur_jj = null;
	public String cur_mm = null;
	public String cur_aa = null;
	public String cur_mn = null;
	public String cur_hh = null;
	public String cur_ss = null;
	public String post_category = null;
	public String newcat = null;
	public String newcat_parent = null;
	public String tax_input = null;
	
	public String post_title = null;
	public String content = null;
	public String excerpt = null;
	public String autosavenonce = null;
	public String tags_input = null;
	public String getpermalinknonce = null;
	public String samplepermalinknonce = null;
	public String meta_box_order_nonce = null;
	public String publish = null;
	
	
	
	/**
	 * The method type goes to MSAHttpParameters, and no field or map entry is set here, so every
	 * field starts null and the map starts empty.
	 */
	public NewPostParamaters(eHttpMethodType eHttpMethod) {
		super(eHttpMethod);
	}

	public Map<String, String> getPostingParams() {
		return postingParams;
	}

	/**
	 * Replaces the map outright. Setters called later write into the new map, while entries
	 * written earlier stay only in the old one. A null map makes every later setter throw
	 * NullPointerException.
	 */
	public void setPostingParams(Map<String, String> postingParams) {
		this.postingParams = postingParams;
	}

	public String getTags_input() {
		return tags_input;
	}

	public void setTags_input(String tags_input) {
		this.tags_input = tags_input;
		this.postingParams.put("tags_input", tags_input);
	}

	public String getWp_preview() {
		return wp_preview;
	}

	public void setWp_preview(String wp_preview) {
		this.wp_preview = wp_preview;
		// The map key uses a hyphen, while the reflected string sends this value under the field
		// name wp_preview.
		this.postingParams.put("wp-preview", wp_preview);
	}

	public String getTax_input() {
		return tax_input;
	}

	public void setTax_input(String tax_input) {
		this.tax_input = tax_input;
		// The map key is tax_input[post_tag], while the reflected string sends this value under
		// the field name tax_input.
		this.postingParams.put("tax_input[post_tag]", tax_input);
	}

	public String get_wpnonce() {
		return _wpnonce;
	}

	/**
	 * The getter is named get_wpnonce because upper-casing a leading underscore leaves it
	 * unchanged, and that is the exact name FieldsToHttpPostParamsString looks up.
	 */
	public void set_wpnonce(String _wpnonce) {
		this._wpnonce = _wpnonce;
		this.postingParams.put("_wpnonce", _wpnonce);
	}

	public String getUser_ID() {
		return user_ID;
	}

	public void setUser_ID(String user_ID) {
		this.user_ID = user_ID;
		this.postingParams.put("user_ID", user_ID);
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
		this.postingParams.put("action", action);
	}

	public String getOriginalaction() {
		return originalaction;
	}

	public void setOriginalaction(String originalaction) {
		this.originalaction = originalaction;
		this.postingParams.put("originalaction", originalaction);
	}


	public String getPost_author() {
		return post_author;
	}

	public void setPost_author(String post_author) {
		this.post_author = post_author;
		this.postingParams.put("post_author", post_author);
	}

	public String getPost_type() {
		return post_type;
	}

	public void setPost_type(String post_type) {
		this.post_type = post_type;
		this.postingParams.put("post_type", post_type);
	}

	public String getOriginal_post_status() {
		return original_post_status;
	}

	public void setOriginal_post_status(String original_post_status) {
		this.original_post_status = original_post_status;
		this.postingParams.put("original_post_status", original_post_status);
	}

	public String getReferredby() {
		return referredby;
	}

	public void setReferredby(String referredby) {
		this.referredby = referredby;
		this.postingParams.put("referredby", referredby);
	}

	public String getTemp_ID() {
		return temp_ID;
	}

	public void setTemp_ID(String temp_ID) {	
		this.temp_ID = temp_ID;
		this.postingParams.put("temp_ID", temp_ID);
	}

	public String getPost_ID() {
		return post_ID;
	}

	public void setPost_ID(String post_ID) {
		this.post_ID = post_ID;
		this.postingParams.put("post_ID", post_ID);
	}

	public String getHidden_post_status() {
		return hidden_post_status;
	}

	public void setHidden_post_status(String hidden_post_status) {
		this.hidden_post_status = hidden_post_status;
		this.postingParams.put("hidden_post_status", hidden_post_status);
	}

	public String getPost_status() {
		return post_status;
	}

	public void setPost_status(String post_status) {
		this.post_status = post_status;
		this.postingParams.put("post_status", post_status);
	}

	public String getHidden_post_password() {
		return hidden_post_password;
	}

	public void setHidden_post_password(String hidden_post_password) {
		this.hidden_post_password = hidden_post_password;
		this.postingParams.put("hidden_post_password", hidden_post_password);
	}

	public String getHidden_post_sticky() {
		return hidden_post_sticky;
	}

	public void setHidden_post_sticky(String hidden_post_sticky) {
		this.hidden_post_sticky = hidden_post_sticky;
		this.postingParams.put("hidden_post_sticky", hidden_post_sticky);
	}

	public String getHidden_post_visibility() {
		return hidden_post_visibility;
	}

	public void setHidden_post_visibility(String hidden_post_visibility) {
		this.hidden_post_visibility = hidden_post_visibility;
		this.postingParams.put("hidden_post_visibility", hidden_post_visibility);
	}

	public String getSticky() {
		return sticky;
	}

	public void setSticky(String sticky) {
		this.sticky = sticky;
		this.postingParams.put("sticky", sticky);
	}

	public String getVisibility() {
		return visibility;
	}

	public void setVisibility(String visibility) {
		this.visibility = visibility;
		this.postingParams.put("visibility", visibility);
	}

	public String getJj() {
		return jj;
	}

	public void setJj(String jj) {
		this.jj = jj;
		this.postingParams.put("jj", jj);
	}

	public String getMm() {
		return mm;
	}

	public void setMm(String mm) {
		this.mm = mm;
		this.postingParams.put("mm", mm);
	}

	public String getAa() {
		return aa;
	}

	public void setAa(String aa) {
		this.aa = aa;
		this.postingParams.put("aa", aa);
	}

	public String getMn() {
		return mn;
	}

	public void setMn(String mn) {
		this.mn = mn;
		this.postingParams.put("mn", mn);
	}

	public String getHh() {
		return hh;
	}

	public void setHh(String hh) {
		this.hh = hh;
		this.postingParams.put("hh", hh);
	}

	public String getSs() {
		return ss;
	}

	public void setSs(String ss) {
		this.ss = ss;
		this.postingParams.put("ss", ss);
	}

	public String getHidden_jj() {
		return hidden_jj;
	}

	public void setHidden_jj(String hidden_jj) {
		this.hidden_jj = hidden_jj;
		this.postingParams.put("hidden_jj", hidden_jj);
	}

	public String getHidden_mm() {
		return hidden_mm;
	}

	public void setHidden_mm(String hidden_mm) {
		this.hidden_mm = hidden_mm;
		this.postingParams.put("hidden_mm", hidden_mm);
	}

	public String getHidden_aa() {
		return hidden_aa;
	}

	public void setHidden_aa(String hidden_aa) {
		this.hidden_aa = hidden_aa;
		this.postingParams.put("hidden_aa", hidden_aa);
	}

	public String getHidden_mn() {
		return hidden_mn;
	}

	public void setHidden_mn(String hidden_mn) {
		this.hidden_mn = hidden_mn;
		this.postingParams.put("hidden_mn", hidden_mn);
	}

	public String getHidden_hh() {
		return hidden_hh;
	}

	public void setHidden_hh(String hidden_hh) {
		this.hidden_hh = hidden_hh;
		this.postingParams.put("hidden_hh", hidden_hh);
	}

	public String getHidden_ss() {
		return hidden_ss;
	}

	public void setHidden_ss(String hidden_ss) {
		this.hidden_ss = hidden_ss;
		this.postingParams.put("hidden_ss", hidden_ss);
	}

	public String getCur_jj() {
		return cur_jj;
	}

	public void setCur_jj(String cur_jj) {
		this.cur_jj = cur_jj;
		this.postingParams.put("cur_jj", cur_jj);
	}

	public String getCur_mm() {
		return cur_mm;
	}

	public void setCur_mm(String cur_mm) {	
		this.cur_mm = cur_mm;
		this.postingParams.put("cur_mm", cur_mm);
	}

	public String getCur_aa() {
		return cur_aa;
	}

	public void setCur_aa(String cur_aa) {
		this.cur_aa = cur_aa;
		this.postingParams.put("cur_aa", cur_aa);
	}

	public String getCur_mn() {
		return cur_mn;
	}

	public void setCur_mn(String cur_mn) {
		this.cur_mn = cur_mn;
		this.postingParams.put("cur_mn", cur_mn);
	}

	public String getCur_hh() {
		return cur_hh;
	}

	public void setCur_hh(String cur_hh) {
		this.cur_hh = cur_hh;
		this.postingParams.put("cur_hh", cur_hh);
	}

	public String getCur_ss() {
		return cur_ss;
	}

	public void setCur_ss(String cur_ss) {
		this.cur_ss = cur_ss;
		this.postingParams.put("cur_ss", cur_ss);
	}

	public String getPost_category() {
		return post_category;
	}

	public void setPost_category(String post_category) {
		this.post_category = post_category;
		this.postingParams.put("post_category", post_category);
	}

	public String getNewcat() {
		return newcat;
	}

	public void setNewcat(String newcat) {
		this.newcat = newcat;
		this.postingParams.put("newcat", newcat);
	}

	public String getNewcat_parent() {
		return newcat_parent;
	}

	public void setNewcat_parent(String newcat_parent) {
		this.newcat_parent = newcat_parent;
		this.postingParams.put("newcat_parent", newcat_parent);
	}

	public String getPost_title() {
		return post_title;
	}

	public void setPost_title(String post_title) {
		this.post_title = post_title;
		this.postingParams.put("post_title", post_title);
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
		this.postingParams.put("content", content);
	}

	public String getExcerpt() {
		return excerpt;
	}

	public void setExcerpt(String excerpt) {
		this.excerpt = excerpt;
		this.postingParams.put("excerpt", excerpt);
	}

	public String getAutosavenonce() {
		return autosavenonce;
	}

	public void setAutosavenonce(String autosavenonce) {
		this.autosavenonce = autosavenonce;
		this.postingParams.put("autosavenonce", autosavenonce);
	}

	public String getGetpermalinknonce() {
		return getpermalinknonce;
	}

	public void setGetpermalinknonce(String getpermalinknonce) {
		this.getpermalinknonce = getpermalinknonce;
		this.postingParams.put("getpermalinknonce", getpermalinknonce);
	}

	public String getSamplepermalinknonce() {
		return samplepermalinknonce;
	}

	public void setSamplepermalinknonce(String samplepermalinknonce) {
		this.samplepermalinknonce = samplepermalinknonce;
		this.postingParams.put("samplepermalinknonce", samplepermalinknonce);
	}

	public String getMeta_box_order_nonce() {
		return meta_box_order_nonce;
	}

	public void setMeta_box_order_nonce(String meta_box_order_nonce) {
		this.meta_box_order_nonce = meta_box_order_nonce;
		// The map key uses hyphens, while the reflected string sends this value as
		// meta_box_order_nonce.
		this.postingParams.put("meta-box-order-nonce", meta_box_order_nonce);
	}
	
	public String getPublish() {
		return publish;
	}

	public void setPublish(String publish) {
		this.publish = publish;
		this.postingParams.put("publish", this.publish);
	}
	
	/**
	 * Generate a new NewPostParamater object from an existing Postedit object
	 * @param postedit
	 * @return NewPostParamaters
	 */
	public static NewPostParamaters populateNewPostParamatersFromPostEditObj(Postedit postedit){
		// Copies user_ID, wpnonce, action, originalaction, referredby, the three hidden_ values
		// and four nonces from the Postedit. It fixes original_post_status to publish, post_type
		// to post, post_author to admin and comment_status to open. Title, content, date fields
		// and post_ID stay null and go out as empty values unless set afterwards. postedit must
		// not be null, or the first getter call throws NullPointerException.
		NewPostParamaters newPostParamaters = new NewPostParamaters(eHttpMethodType.Post);
       	newPostParamaters.setUser_ID(postedit.getUser_ID());
       	newPostParamaters.set_wpnonce(postedit.getWpnonce());
       	newPostParamaters.setOriginal_post_status("publish");
       	
   		newPostParamaters.setAction(postedit.getAction());	
       	newPostParamaters.setOriginalaction(postedit.getOriginalaction());
       	newPostParamaters.setPost_type("post");
       	newPostParamaters.setPost_author("admin");
       	newPostParamaters.setReferredby(postedit.getReferredby());
       	newPostParamaters.setHidden_post_status(postedit.getHidden_post_status());
       	
       	newPostParamaters.setHidden_post_password(postedit.getHidden_post_password());
       	newPostParamaters.setHidden_post_sticky(postedit.getHidden_post_sticky());
       	newPostParamaters.setAutosavenonce(postedit.getAutosavenonce());
       	newPostParamaters.setGetpermalinknonce(postedit.getGetpermalinknonce());
       	newPostParamaters.setSamplepermalinknonce(postedit.getSamplepermalinknonce());
       	newPostParamaters.setMeta_box_order_nonce(postedit.getMeta_box_order_nonce());
       	
       	// This goes through setComment_status, which skips postingParams, so the value reaches
       	// only the reflected string.
       	newPostParamaters.setComment_status("open");
       	return newPostParamaters;
	}

	/**
	 * Upper-cases only the first character: jj becomes Jj, user_ID becomes User_ID, and _wpnonce
	 * stays _wpnonce. An empty name would throw StringIndexOutOfBoundsException at charAt(0).
	 */
	private static String toFirstLetterCamelCase(String attName) {
		String camelCase = ((""+attName.charAt(0)).toUpperCase());
		StringBuilder build = new StringBuilder(attName);
		build.setCharAt(0, camelCase.charAt(0));
		return build.toString();
	}
	
	/**
	 * Set all time meta data parameters (sec, min, date) 
	 * @param sec
	 * @param min
	 * @param hour
	 * @param day
	 * @param month
	 * @param year
	 */
	public void setTimeDateParameters(String sec,String min,String hour,String day,String month,String year){
		// Each value goes to the plain, cur_ and hidden_ field alike, so the three sets agree
		// after the call, with eighteen map entries written in all. Values are stored as given,
		// with no range check or zero padding.
		setSs(sec);
		setCur_ss(sec);
		setHidden_ss(sec);

		setMn(min);
		setCur_mn(min);
		setHidden_mn(min);

		setHh(hour);
		setCur_hh(hour);
		setHidden_hh(hour);

		setJj(day);
		setCur_jj(day);
		setHidden_jj(day);

		setMm(month);
		setCur_mm(month);
		setHidden_mm(month);

		setAa(year);
		setCur_aa(year);
		setHidden_aa(year);		
	}
	
	/**
	 * Set only the main datetime parameters, without the cur_ and hidden_ copies
	 * @param sec
	 * @param min
	 * @param hour
	 * @param day
	 * @param month
	 * @param year
	 */
	public void setTimeDateParametersForSC(String sec,String min,String hour,String day,String month,String year){
		// Leaves the cur_ and hidden_ fields as they were, so they keep any earlier values or stay
		// null and are sent empty.
		setSs(sec);
		setMn(min);
		setHh(hour);
		setJj(day);
		setMm(month);
		setAa(year);
	}
	
	/**
	 * Loop through each public field and build a string for POST request parameters
	 * 		from the value of its getter.
	 */
    @Override
    public String FieldsToHttpPostParamsString() {
        StringBuffer postString = new StringBuffer();

        // getFields returns public fields, including any a superclass declares, in no fixed order,
        // so the order of pairs in the result is not fixed either. postingParams is not public and
        // is left out.
        Field[] fields = getClass().getFields();
        for (Field field : fields) {
            String fieldName = field.getName();
            // For example, comment_status becomes getComment_status and wp_preview becomes
            // getWp_preview, both of which exist below or above.
            String getter = "get" + toFirstLetterCamelCase(fieldName);
            try {
                // A field with no public no-argument getter throws NoSuchMethodException here. A
                // public field whose getter returns something other than a String throws
                // ClassCastException at the cast. Either way the catch below handles it, that
                // field is left out, and the loop goes on.
                Method m = (NewPostParamaters.class.getMethod(getter,
                        (Class<?>[]) null));
                String value = (String) m.invoke(this,
                        (Object[]) null);
                // An unset field is still sent: a null post_title, for example, yields post_title=
                // followed directly by the separator.
                if (value == null) {
                    value = "";
                }
                // Values are URL-encoded, so '&', '=' or '+' in a title or content stay part of it.
                // Every pair ends in '&', so a non-empty result always ends with '&'. If no field
                // is read, the result is an empty string.
                postString.append(fieldName + "=" + URLEncoder.encode(value, "UTF-8") + "&");
            } catch (Exception e) {
                // Any failure only drops that field's pair, including UnsupportedEncodingException
                // from encode. The method still returns whatever it has built so far.
                e.printStackTrace();
            }
        }
        
        return postString.toString();
    }

	/**
	 * Assigns the field only. Unlike the other field setters, this one does not write to
	 * postingParams.
	 */
	public void setComment_status(String string) {
		comment_status = string;
	}
	
	public String getComment_status(){
		return comment_status;
	}
}
