// The controller of default.scene
tau.namespace('${pkgName}');

${pkgName}.DefaultController = tau.ui.SceneController.extend({
	scene: 'default.scene'
});
