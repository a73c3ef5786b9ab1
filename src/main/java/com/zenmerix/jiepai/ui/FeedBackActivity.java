/*
 * Sends the typed feedback to the app's server with the saved token and responds on the UI thread.
 * Empty text is refused before any request is made. An answer with code 0 shows thanks and closes
 * the screen, any other code shows a failure toast and keeps the screen open, and a network
 * failure asks the user to check the connection.
 */
package com.zenmerix.jiepai.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.githang.statusbar.StatusBarCompat;
import com.zenmerix.jiepai.R;
import com.zenmerix.jiepai.utils.ToastUtils;
import com.zenmerix.jiepai.utils.my.NetUtils;
import com.zenmerix.jiepai.utils.my.UserUtils;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the user's feedback text to the app's server; a guest may send it too.
 */
public class FeedBackActivity extends AppCompatActivity {
    private EditText content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.main_gray), false);
        ((TextView) findViewById(R.id.activity_text_title)).setText("意见反馈");
        content = findViewById(R.id.activity_feedback_content);
        findViewById(R.id.activity_text_back).setOnClickListener(view -> finish());
        findViewById(R.id.activity_feedback_send).setOnClickListener(view -> sendFeedBack());
    }

    private void sendFeedBack() {
        // Trimmed first, so text made only of spaces counts as empty and nothing is sent.
        String text = content.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            ToastUtils.getInstance().showToast("请输入反馈内容");
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("content", text);
        NetUtils.getInstance().postDataAsynToNet("https://www.metronome-server.example/api/feedback/add", UserUtils.getToken(), map, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                // The body is read on the network callback thread; only the toast and finish move
                // to the UI thread.
                String string = response.body().string();
                try {
                    // optInt gives 0 when code is absent, so such an answer counts as success.
                    boolean ok = new JSONObject(string).optInt("code") == 0;
                    runOnUiThread(() -> {
                        ToastUtils.getInstance().showToast(ok ? "反馈成功，感谢您的建议" : "反馈失败，请稍后再试");
                        if (ok) {
                            // Only success closes the screen; on failure the text stays for
                            // another try.
                            finish();
                        }
                    });
                } catch (JSONException ignored) {
                }
            }

            @Override
            public void failed(Call call, IOException e) {
                runOnUiThread(() -> ToastUtils.getInstance().showToast("网络开小差,请检查网络"));
            }
        });
    }
}
