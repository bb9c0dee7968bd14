package web.Browser;

import android.annotation.TargetApi;

import java.lang.annotation.Documented;

@Documented
@TargetApi(17)
@JavaScriptInterface
public @interface JavaScriptInterface {
}
