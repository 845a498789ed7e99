/*
 * Base activity for the app's screens. onCreate applies the language chosen in the stored settings
 * before a subclass sets its layout, since each subclass calls super.onCreate first.
 */
package mobi.evmeria.getbaby;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.Locale;

import mobi.evmeria.getbaby.helper.CycleUtils;
import mobi.evmeria.getbaby.helper.LocaleUtils;

public class ParentActivity extends AppCompatActivity {

    /**
     * Static, so it is shared by every subclass and overwritten by whichever activity was created
     * last; MainActivity reads it when formatting dates.
     */
    public static Locale locale;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        locale = LocaleUtils.setLanguage(this, CycleUtils.getSetting(this).getLanguageIndex());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 检测屏幕的方向：纵向或横向
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 当前为横屏， 在此处添加额外的处理代码
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            // 当前为竖屏， 在此处添加额外的处理代码
        }

        // 检测实体键盘的状态：推出或者合上
        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            // 实体键盘处于推出状态，在此处添加额外的处理代码
        } else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
            // 实体键盘处于合上状态，在此处添加额外的处理代码
        }
        super.onConfigurationChanged(newConfig);
    }
}
