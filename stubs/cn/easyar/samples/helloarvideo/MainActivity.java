// Stand-in for the EasyAR sample activity (cn.easyar.samples.helloarvideo), which no registry serves: recognises no target by itself and returns at once.
package cn.easyar.samples.helloarvideo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MainActivity extends Activity {
    // 测试自己设定: 识别到的目标所指的网址; null 时返回 RESULT_CANCELED
    public static String recognizedUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (recognizedUrl != null) {
            setResult(RESULT_OK, new Intent().putExtra("url", recognizedUrl));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
