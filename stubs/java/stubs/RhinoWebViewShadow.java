// Stand-in for the WebView's JavaScript engine. Robolectric's WebView runs no JavaScript, so this
// shadow (registered in src/test/resources/robolectric.properties) plays the WebView's part for the
// app's own code on Mozilla Rhino: addJavascriptInterface objects (their @JavascriptInterface
// methods only), evaluateJavascript with its result callback on the main looper, prompt() to the
// WebChromeClient's onJsPrompt with a real JsPromptResult, and console messages and uncaught errors
// to onConsoleMessage. Scripts run on one thread per WebView, as a page's scripts do.
package stubs;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@Implements(WebView.class)
public class RhinoWebViewShadow extends ShadowWebView {
    @RealObject
    private WebView realWebView;
    private final Map<String, Object> interfaces = new LinkedHashMap<>();
    private final ExecutorService jsThread = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "JavaScript");
        thread.setDaemon(true);
        return thread;
    });
    private ScriptableObject page;

    @Implementation
    @Override
    protected void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        interfaces.put(name, object);
        // WebView shows newly added objects only after the next page load. Here the scope is
        // rebuilt at the next script, which also drops any globals set before.
        page = null;
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        page = null;
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        Handler main = new Handler(Looper.getMainLooper());
        jsThread.execute(() -> {
            String result = run(script);
            if (callback != null) {
                main.post(() -> callback.onReceiveValue(result));
            }
        });
    }

    @Implementation
    @Override
    protected void destroy() {
        super.destroy();
        jsThread.shutdownNow();
    }

    private String run(String script) {
        Context cx = Context.enter();
        try {
            cx.setOptimizationLevel(-1);
            if (page == null) {
                page = newPage(cx);
            }
            Object value = cx.evaluateString(page, script, "", 1, null);
            if (value == null || value instanceof Undefined) {
                return "null";
            }
            if (value instanceof CharSequence) {
                // A string comes back in quotes with nothing escaped, and any other object as
                // Rhino's toString, where WebView returns JSON.
                return "\"" + value + "\"";
            }
            return Context.toString(value);
        } catch (RhinoException e) {
            console("Uncaught " + e.details(), e.lineNumber(), ConsoleMessage.MessageLevel.ERROR);
            return "null";
        } finally {
            Context.exit();
        }
    }

    private ScriptableObject newPage(Context cx) {
        ScriptableObject scope = cx.initStandardObjects();
        scope.put("window", scope, scope);
        scope.put("prompt", scope, new BaseFunction() {
            @Override
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                return prompt(args.length > 0 ? Context.toString(args[0]) : "",
                        args.length > 1 ? Context.toString(args[1]) : "");
            }
        });
        ScriptableObject console = (ScriptableObject) cx.newObject(scope);
        for (String level : new String[]{"log", "info", "warn", "error", "debug"}) {
            console.put(level, console, new BaseFunction() {
                @Override
                public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                    StringBuilder text = new StringBuilder();
                    for (Object arg : args) {
                        text.append(text.length() == 0 ? "" : " ").append(Context.toString(arg));
                    }
                    console(text.toString(), lineNumber(),
                            level.equals("error") ? ConsoleMessage.MessageLevel.ERROR
                                    : level.equals("warn") ? ConsoleMessage.MessageLevel.WARNING
                                    : ConsoleMessage.MessageLevel.LOG);
                    return Undefined.instance;
                }
            });
        }
        scope.put("console", scope, console);
        for (Map.Entry<String, Object> entry : interfaces.entrySet()) {
            scope.put(entry.getKey(), scope, bridge(cx, scope, entry.getValue()));
        }
        return scope;
    }

    /** A JavaScript object with one function per @JavascriptInterface method name. */
    private Scriptable bridge(Context cx, Scriptable scope, Object target) {
        ScriptableObject object = (ScriptableObject) cx.newObject(scope);
        Map<String, List<Method>> methods = new LinkedHashMap<>();
        for (Method method : target.getClass().getMethods()) {
            if (method.isAnnotationPresent(JavascriptInterface.class)) {
                methods.computeIfAbsent(method.getName(), k -> new ArrayList<>()).add(method);
            }
        }
        for (Map.Entry<String, List<Method>> entry : methods.entrySet()) {
            object.put(entry.getKey(), object, new BaseFunction() {
                @Override
                public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                    Method method = null;
                    for (Method candidate : entry.getValue()) {
                        if (candidate.getParameterCount() == args.length) {
                            method = candidate;
                        }
                    }
                    if (method == null) {
                        throw new EvaluatorException("Method not found: " + entry.getKey());
                    }
                    Class<?>[] types = method.getParameterTypes();
                    Object[] javaArgs = new Object[args.length];
                    for (int i = 0; i < args.length; i++) {
                        javaArgs[i] = toJava(args[i], types[i]);
                    }
                    try {
                        Object result = method.invoke(target, javaArgs);
                        return result == null ? Undefined.instance : Context.javaToJS(
                                result instanceof Number || result instanceof Boolean || result instanceof String
                                        ? result : result.toString(), scope);
                    } catch (ReflectiveOperationException e) {
                        Throwable cause = e.getCause() != null ? e.getCause() : e;
                        throw new EvaluatorException(cause.toString());
                    }
                }
            });
        }
        return object;
    }

    private static Object toJava(Object value, Class<?> type) {
        if (value instanceof NativeJavaObject) {
            value = ((NativeJavaObject) value).unwrap();
        }
        if (type == String.class) {
            return value == null || value instanceof Undefined ? null : Context.toString(value);
        }
        if (type == int.class || type == Integer.class) {
            return (int) Context.toNumber(value);
        }
        if (type == long.class || type == Long.class) {
            return (long) Context.toNumber(value);
        }
        if (type == float.class || type == Float.class) {
            return (float) Context.toNumber(value);
        }
        if (type == double.class || type == Double.class) {
            return Context.toNumber(value);
        }
        if (type == boolean.class || type == Boolean.class) {
            return Context.toBoolean(value);
        }
        return Context.jsToJava(value, type);
    }

    private Object prompt(String message, String defaultValue) {
        WebChromeClient client = getWebChromeClient();
        String[] answer = new String[1];
        JsPromptResult result = new JsPromptResult(done ->
                answer[0] = done.getResult() ? ((JsPromptResult) done).getStringResult() : null);
        // With no client, or a false return, this gives null where WebView shows its own dialog.
        // With a true return and the result not yet confirmed it also gives null, where WebView
        // waits.
        if (client == null || !client.onJsPrompt(realWebView, "about:blank", message, defaultValue, result)) {
            return null;
        }
        return answer[0];
    }

    private void console(String message, int line, ConsoleMessage.MessageLevel level) {
        WebChromeClient client = getWebChromeClient();
        if (client != null) {
            client.onConsoleMessage(new ConsoleMessage(message, "about:blank", line, level));
        }
    }

    private static int lineNumber() {
        return Context.reportRuntimeError("").lineNumber();
    }
}
