/* TAU scene compiled from nested.scene */
(function () {
	var c0 = new tau.ui.Scene({"id": "main"});
	var c1 = new tau.ui.Panel({"title": "Top & \"more\""});
	var c2 = new tau.ui.Button({"id": "ok", "label": "OK"});
	c1.add(c2);
	var c3 = new tau.ui.Label({"text": "Head"});
	c1.header = c3;
	var c4 = new tau.ui.Button({"label": "Cancel"});
	c4.icon = {"src": "img/x.png", "size": "16"};
	c1.add(c4);
	c0.add(c1);
	var c5 = new tau.ui.Label({"text": "end"});
	c0.add(c5);
	return c0;
})
