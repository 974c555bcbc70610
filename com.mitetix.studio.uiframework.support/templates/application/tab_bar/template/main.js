// ${title} ${version} (${vendor}): the application's main controller
tau.namespace('${pkgName}');

${pkgName}.MainController = tau.ui.TabBarController.extend({
	controllers: ['${pkgName}.DefaultController']
});
