/*
 * Application start-up: initializes the cloud SDK with fixed arguments, gives the application
 * context to the settings store and UIUtils, and creates the app's directories. It then resolves
 * the language. On first launch it only stores a preference taken from the device locale. On later
 * launches it applies the stored choice.
 */
package com.norsano;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.bradalin.cloudservice.AC;
import com.norsano.constains.IFitScaleConstains;
import com.norsano.setting.IFitScaleSettings;
import com.norsano.utils.UIUtils;

import java.io.File;
import java.util.Locale;

public class IFitScaleApplication extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();
		//生产环境
		AC.init(this, "jiayusx", 746L, 1);
		IFitScaleSettings.self().setContext(this);
		
		UIUtils.init(this);
		
		//创建APP根目录文件夹
		mkDirs();
		
		//语言设置
		int language = IFitScaleSettings.Language.getInt("LANGUAGE", -1);
		
		// A stored -1 means no preference yet; this branch saves one but leaves the resource
		// locale unchanged.
		if(language == -1) {
			if (Locale.getDefault().getLanguage().startsWith("zh"))
				//中文
				IFitScaleSettings.Language.setInt("LANGUAGE", IFitScaleConstains.LANGUAGE_CHINESE);	
			else
				//英语
				IFitScaleSettings.Language.setInt("LANGUAGE", IFitScaleConstains.LANGUAGE_ENGLISH);
		} else {
			// Any stored value other than LANGUAGE_CHINESE falls back to English.
			if(language == IFitScaleConstains.LANGUAGE_CHINESE)
				switchLanguage(Locale.SIMPLIFIED_CHINESE);		//切换为中文
			else
				switchLanguage(Locale.ENGLISH);					//切换为英语
		}
	}
	
	/**
	 * 切换语言
	 */
	public void switchLanguage(Locale locale) {     
        Resources resources = getResources();     
        Configuration config = resources.getConfiguration();     
        DisplayMetrics dm = resources.getDisplayMetrics();     
        config.locale = locale;     
        resources.updateConfiguration(config, dm); 
	}
	
	/**
	 * 创建APP根目录文件夹
	 */
	private void mkDirs() {
		// 创建相册文件夹
		File file = new File(IFitScaleConstains.PORTRAIT_PATH);
		// Return value ignored; an already existing directory is left as is.
		file.mkdirs();

		// 创建本地配置文件夹
		File download = new File(IFitScaleConstains.DOWNLOAD_PATH);
		download.mkdirs();
	}
	
}
