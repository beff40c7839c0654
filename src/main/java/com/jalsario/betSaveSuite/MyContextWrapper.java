/*
 * Builds a context whose resources use a chosen language in place of the system one. wrap reads
 * the configuration's current locale through the accessor that fits the API level. When a
 * non-empty language differs from that locale, wrap sets it both as the JVM default locale and on
 * the configuration, then creates a configuration context from it and wraps that.
 */
package com.jalsario.betSaveSuite;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

public class MyContextWrapper extends ContextWrapper{

    public MyContextWrapper(Context base) {
        super(base);
    }


    public static ContextWrapper wrap(Context context,String language){

        Configuration configuration = context.getResources().getConfiguration();

        Locale systemLocale;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N){
            systemLocale= getSystemLocale(configuration);
        }else{
            systemLocale=getSystemLocaleLegacy(configuration);
        }

        // language must not be null. For example, an en system with language fr switches to fr,
        // while an empty string, or fr on an fr system, leaves the locale as it is.
        // Locale.setDefault changes the default for the whole process, not only for the returned
        // context.
        if (!language.equals("") && !systemLocale.getLanguage().equals(language)){
            Locale locale= new Locale(language);
            Locale.setDefault(locale);

            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                setSystemLocale(configuration, locale);
            }else{
                setSystemLocaleLegacy(configuration, locale);
            }
        }

        // A new context is created and wrapped even when the locale was left unchanged.
        context = context.createConfigurationContext(configuration);

        return new MyContextWrapper(context);
    }


    @SuppressWarnings("deprecation")
    public static Locale getSystemLocaleLegacy(Configuration configuration){

        return configuration.locale;

    }

    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getSystemLocale(Configuration configuration){

     return configuration.getLocales().get(0);

    }

    @SuppressWarnings("deprecation")
    public static void setSystemLocaleLegacy(Configuration configuration,Locale locale){
        configuration.locale=locale;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static void setSystemLocale(Configuration configuration,Locale locale){
        configuration.setLocale(locale);
    }
}
