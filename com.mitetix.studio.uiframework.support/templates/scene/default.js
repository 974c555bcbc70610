// The controller of the scene beside this file
tau.namespace('${pkgName}');

${pkgName}.${className} = tau.ui.SceneController.extend({
});
