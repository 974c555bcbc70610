// ${title} ${version} (${vendor}): the controller of main.scene
tau.namespace('${pkgName}');

${pkgName}.MainController = tau.ui.SceneController.extend({
	scene: 'main.scene'
});
