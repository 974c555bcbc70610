// ${title} ${version} (${vendor}): the application's main controller
tau.namespace('${pkgName}');

${pkgName}.MainController = tau.ui.NavigationController.extend({
	rootController: '${pkgName}.DefaultController'
});
