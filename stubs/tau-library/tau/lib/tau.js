/* Stand-in for the TAU JavaScript runtime library (bundle com.mitetix.studio.uiframework.library,
   tau/lib): a placeholder that only names the library so published pages have a script to load. */
var tau = tau || { version: 'stand-in', ui: {} };
