/* framework.js: the script API of AutoDroid. WebViewManager reads this file as a String.format */
/* template: its lines are joined without line breaks (so no line comments, every statement ends */
/* with a semicolon or a brace), a literal percent sign is written doubled, and the one format */
/* specifier at the end receives the task's script. "auto" is the app's ScriptBridge. */
var logcatText = null;
function _s() { if (auto.isStopped()) { throw new Error('task stopped'); } }
function _n(text) { return (text == null || text == 'null') ? null : text; }
function startTask(name) { auto.startTask(String(name)); }
function wait(ms) { _s(); auto.sleep(ms); _s(); }
function openApp(pkg) { _s(); auto.openApp(String(pkg)); }
function clickXY(x, y, ms) { _s(); auto.clickXY(x, y, ms == null ? 0 : ms); }
function setScrollDelay(ms) { auto.setScrollDelay(ms); }
function scroll(xy) { _s(); auto.scroll(xy.join(',')); }
function getView() { return _n(prompt('auto_get_view')); }
function getViewList() { return _n(prompt('auto_get_view_list')); }
function findViewByXY(x, y) { _s(); auto.findViewByXY(x, y); return getView(); }
function findViewByClassName(name) { _s(); auto.findViewByClassName(String(name)); return getView(); }
function setTextToView(text, view) { _s(); return auto.setTextToView(String(text), view == null ? null : String(view)); }
function back() { _s(); auto.back(); }
function home() { _s(); auto.home(); }
function recent() { _s(); auto.recent(); }
function wakeUpScreen() { _s(); auto.wakeUpScreen(); }
function lockScreen() { _s(); auto.lockScreen(); }
function screenshot() { _s(); auto.screenshot(); }
function powerDialog() { _s(); auto.powerDialog(); }
function notification() { _s(); auto.notification(); }
function quickSetting() { _s(); auto.quickSetting(); }
function setWifi(enable) { _s(); return auto.setWifi(enable == true); }
function setBluetooth(enable) { _s(); return auto.setBluetooth(enable == true); }
function playMedia(path) { _s(); auto.playMedia(String(path)); }
function getWifiId() { return _n(prompt('auto_getWifiId')); }
function getBluetoothDevice() { return _n(prompt('auto_getBluetoothDevice')); }
function getNotificationTitle() { return _n(prompt('auto_get_notification_title')); }
function getNotificationText() { return _n(prompt('auto_get_notification_text')); }
function getBatteryLevel() { return parseInt(prompt('auto_battery_level')); }
function isCharging() { return prompt('auto_isCharging') == 'true'; }
function isWifiEnabled() { return prompt('auto_isWifiEnabled') == 'true'; }
function isBluetoothEnabled() { return prompt('auto_isBluetoothEnabled') == 'true'; }
function isScreenLocked() { return prompt('auto_isScreenLocked') == 'true'; }
function getUserData() { return _n(prompt('auto_get_user_data')); }
function setVar(name, value) { auto.setVar(String(name), value == null ? null : String(value)); }
function getVar(name) { return _n(prompt('auto_get_var', String(name))); }
function getScreenWidth() { return parseInt(prompt('auto_get_screen_width')); }
function getScreenHeight() { return parseInt(prompt('auto_get_screen_height')); }
function loadScript(name) { var text = _n(prompt('auto_loadScript:' + name)); if (text != null) { (0, eval)(text); } return text != null; }
function loadFile(path) { return _n(prompt('auto_loadFile:' + path)); }
%s
