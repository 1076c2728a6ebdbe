/*
 * Reads and writes this module's settings in Android SharedPreferences: plugin path, package and
 * suffix, the fix and voice switches, voice speed, text size, the engine id and two configuration
 * objects kept as strings. Every accessor except getSp reopens "skin_plugin_pref" by name, so all
 * instances share that data. The put methods and setJsEntity use apply, so a getter called right
 * after sees the new value in memory while the disk write finishes later. The two config readers
 * rebuild entities by parsing the stored string as JSON, one key at a time.
 */
package com.zalsalio.oldfix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalsalio.oldfix.constant.JsEntity;
import com.zalsalio.oldfix.entity.ConfigEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrefUtils {
	private Context mContext;
	/**
	 * The "old_normal" file, opened once in the constructor; only getSp and setSp touch it, so
	 * replacing it changes nothing the other getters return.
	 */
	private SharedPreferences sp;

	public PrefUtils(Context context) {
		mContext =context;
		sp = context.getSharedPreferences("old_normal",Context.MODE_PRIVATE);
	}

	public SharedPreferences getSp() {
		return sp;
	}

	public void setSp(SharedPreferences sp) {
		this.sp = sp;
	}
	/**
	 * Returns an empty string when nothing was stored; getSuffix and getPluginPkgName follow the
	 * same rule.
	 */
	public String getPluginPath() {
		return mContext.getSharedPreferences("skin_plugin_pref", Context.MODE_PRIVATE).getString("key_plugin_path", "");
	}


	public String getSuffix() { return mContext.getSharedPreferences("skin_plugin_pref", Context.MODE_PRIVATE).getString("key_plugin_suffix", ""); }


	/**
	 * Wipes every key in skin_plugin_pref, including switches, speeds and stored configs, not only
	 * plugin keys; commit blocks until written and returns whether the write succeeded.
	 */
	public boolean clear() {
		return mContext.getSharedPreferences("skin_plugin_pref", Context.MODE_PRIVATE).edit().clear().commit();
	}


	public void putPluginPath(String path) {
		mContext.getSharedPreferences("skin_plugin_pref", Context.MODE_PRIVATE)
				.edit()
				.putString("key_plugin_path", path)
				.apply();
	}

	public void putPluginPkg(String pkg){
		mContext.getSharedPreferences("skin_plugin_pref", Context.MODE_PRIVATE)
				.edit()
				.putString("key_plugin_pkg",pkg)
				.apply();
	}

	public String getPluginPkgName(){
		return mContext.getSharedPreferences("skin_plugin_pref",Context.MODE_PRIVATE).getString("key_plugin_pkg","");
	}


	public void putPluginSuffix(String suffix) {
		mContext.getSharedPreferences("skin_plugin_pref", Context.MODE_PRIVATE)
				.edit()
				.putString("key_plugin_suffix", suffix)
				.apply();
	}
	/**
	 * 适老模式开关的偏好设置
	 * @param swichon 参数为true表示打开，为false表示关闭
	 */
	public void putFixSwitch(boolean  swichon){
		mContext.getSharedPreferences("skin_plugin_pref", Context.MODE_PRIVATE)
				.edit()
				.putBoolean("key_old_fix_enable", swichon)
				.apply();
	}

	public boolean getFixSwitch(){
		return mContext.getSharedPreferences("skin_plugin_pref", Context.MODE_PRIVATE).
				getBoolean("key_old_fix_enable",false);

	}

	public void putVoiceSwitch(boolean  sw){
		mContext.getSharedPreferences("skin_plugin_pref", Context.MODE_PRIVATE)
				.edit()
				.putBoolean("key_old_fix_voice_enable", sw)
				.apply();
	}

	public boolean getVoiceSwitch(){
		return mContext.getSharedPreferences("skin_plugin_pref", Context.MODE_PRIVATE).
				getBoolean("key_old_fix_voice_enable", false);

	}


	/**
	 * 保持适老模式配置文件到sp
	 */
	public void putConfig(ConfigEntity configEntity){
		// Stores whatever configEntity.toString returns; getConfig can restore it only if that
		// text parses as a JSON object.
		mContext.getSharedPreferences("skin_plugin_pref", Context.MODE_PRIVATE)
				.edit()
				.putString("key_old_fix_config",configEntity.toString())
				.apply();
	}

	/**
	 * 获取sp中的配置文件
	 * @return ConfigEntity
	 */
	public ConfigEntity getConfig(){
		// A null default sends a never-saved config to the else branch, which returns null,
		// whereas getJsEntity returns an empty entity.
		String config=mContext.getSharedPreferences("skin_plugin_pref", Context.MODE_PRIVATE)
				.getString("key_old_fix_config",null);
		if(!TextUtils.isEmpty(config)){
			ConfigEntity configEntity=new ConfigEntity();
			// Keys are read in the order scale, defaultTheme, theme, voice; a JSONException in one
			// of them, such as "theme" not being an array, skips the later keys but still returns
			// the partly filled entity.
			try {
				JSONObject json=new JSONObject(config);
				if(json.has("scale")){
					try {
						// The value goes through toString, so both 1.5 and "1.5" become 1.5f;
						// "big" throws NumberFormatException, caught here so the other keys are
						// still read.
						configEntity.setScale(Float.parseFloat(json.get("scale").toString()));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if(json.has("defaultTheme")){
					configEntity.setDefaultTheme(json.get("defaultTheme").toString());
				}
				if(json.has("theme")){
					List<ConfigEntity.ThemeEntity> themeList=new ArrayList<>();
					JSONArray themeArray=json.getJSONArray("theme");
					for(int i=0;i<themeArray.length();i++){
						// Each element must be an object; a missing name, backgroundColor or color
						// leaves that field unset, and the list keeps array order.
						JSONObject theme=themeArray.getJSONObject(i);
						ConfigEntity.ThemeEntity sTheme=new ConfigEntity.ThemeEntity();
						if(theme.has("name")){
							sTheme.setName(theme.getString("name"));
						}
						if(theme.has("backgroundColor")){
							sTheme.setBackgroundColor(theme.getString("backgroundColor"));
						}
						if(theme.has("color")){
							sTheme.setColor(theme.getString("color"));
						}
						themeList.add(sTheme);
					}
					configEntity.setTheme(themeList);
				}
				if(json.has("voice")){
					JSONObject voice=json.getJSONObject("voice");
					ConfigEntity.VoiceEntity sVoice=new ConfigEntity.VoiceEntity();
					if(voice.has("open")){
						// These opt getters yield false, 0 and NaN for values of the wrong type
						// instead of throwing.
						sVoice.setOpen(voice.optBoolean("open"));
					}
					if(voice.has("delay")){
						sVoice.setDelay(voice.optInt("delay"));
					}
					if(voice.has("rate")){
						sVoice.setRate((float)voice.optDouble("rate"));
					}
					configEntity.setVoice(sVoice);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return configEntity;
		}else{
			return null;
		}
	}

	/**
	 * 将用户设置的语音播报倍数存人sp中
	 */
	public void putVoiceSpeed(float speed){
		mContext.getSharedPreferences("skin_plugin_pref", Context.MODE_PRIVATE)
				.edit()
				.putFloat("key_old_fix_voice", speed)
				.apply();
	}

	/**
	 * Returns 1.0 until a speed is saved; getTextSize uses the same default.
	 */
	public float getVoiceSpeed(){
		return mContext.getSharedPreferences("skin_plugin_pref", Context.MODE_PRIVATE)
				.getFloat("key_old_fix_voice", 1.0F);
	}

	/**
	 * 将用户设置的文字大小倍数存人sp中
	 */
	public void putTextSize(float textSize){
		mContext.getSharedPreferences("skin_plugin_pref", Context.MODE_PRIVATE)
				.edit()
				.putFloat("key_old_fix_text_size", textSize)
				.apply();
	}

	public float getTextSize(){
		return mContext.getSharedPreferences("skin_plugin_pref", Context.MODE_PRIVATE)
				.getFloat("key_old_fix_text_size", 1.0F);
	}

	/**
	 * 保存语音引擎标识
	 */
	public void putJsEngine(String engine){
		mContext.getSharedPreferences("skin_plugin_pref", Context.MODE_PRIVATE)
				.edit()
				.putString("key_old_js_engine", engine)
				.apply();
	}

	/**
	 * 获取当前的语音引擎标识
	 * @return String
	 */
	public String getJsEngine(){
		return mContext.getSharedPreferences("skin_plugin_pref", Context.MODE_PRIVATE)
				.getString("key_old_js_engine","");
	}

	/**
	 * 获取样式配置
	 * @return JsEntity
	 */
	public JsEntity getJsEntity(){
		String config=mContext.getSharedPreferences("skin_plugin_pref", Context.MODE_PRIVATE)
				.getString("key_old_js_entity","");
		if(!TextUtils.isEmpty(config)){
			JsEntity jsEntity=new JsEntity();
			try {
				JSONObject json=new JSONObject(config);
				if(json.has("scale")){
					try {
						jsEntity.setScale(Float.parseFloat(json.get("scale").toString()));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if(json.has("color")){
					HashMap<String,String> colorMap=new HashMap<>();
					// Copies every key of the "color" object into the map, reading each value as a
					// string.
					JSONObject colorsObject=json.getJSONObject("color");
					Iterator<String> iterator=colorsObject.keys();
					while(iterator.hasNext()){
						String key=iterator.next();
						String vaule=colorsObject.getString(key);
						colorMap.put(key,vaule);
					}
					jsEntity.setColor(colorMap);
				}
				if(json.has("voice")){
					JSONObject voice=json.getJSONObject("voice");
					JsEntity.VoiceEntity sVoice=new JsEntity.VoiceEntity();

					try {
						// Unlike getConfig, there is no has check here: a missing "rate" makes get
						// throw, which is caught here and leaves the rate unset.
						sVoice.setRate(Float.parseFloat(voice.get("rate").toString()));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// open and delay are required: if either is missing or has the wrong type, the
					// outer catch ends parsing and no voice entity is attached.
					sVoice.setOpen(voice.getBoolean("open"));
					sVoice.setDelay(voice.getInt("delay"));
					jsEntity.setVoiceEntity(sVoice);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsEntity;
		}
		return new JsEntity();
	}

	public void setJsEntity(JsEntity jsEntity) {
		mContext.getSharedPreferences("skin_plugin_pref", Context.MODE_PRIVATE)
				.edit()
				.putString("key_old_js_entity",jsEntity.toString()).apply();
	}
}
