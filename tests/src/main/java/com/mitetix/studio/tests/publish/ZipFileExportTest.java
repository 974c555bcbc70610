package com.mitetix.studio.tests.publish;

import static com.mitetix.studio.tests.publish.PublishTests.*;
import static org.junit.Assert.assertEquals;

import com.mitetix.studio.uiframework.support.Constants;
import com.mitetix.studio.uiframework.support.actions.ZipFileExportAction;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

public class ZipFileExportTest {

	@Test
	public void zipHoldsProjectFilesWithoutDotFilesAndCompiledScenes() throws Exception {
		showProjectExplorer();
		IProject project = createProject("zipapp", Constants.APPLICATION_NATURE_ID, "app");
		Path dir = Files.createTempDirectory("zip");
		Path zip = dir.resolve("out/zipapp.zip");
		try {
			runObjectAction(new ZipFileExportAction(), project);
			Shell wizard = waitForShell("Export");
			setDestination(wizard, zip.toString());
			press(wizard, "&Finish");
			waitForClose(wizard);

			List<String> names;
			try (ZipFile file = new ZipFile(zip.toFile())) {
				names = Collections.list(file.entries()).stream().map(e -> e.getName()).sorted()
						.collect(Collectors.toList());
			}
			assertEquals(List.of("config.json", "main.js", "main.scene", "main.scene.js", "ui/", "ui/page.scene",
					"ui/page.scene.js"), names);
		} finally {
			project.delete(true, null);
			deleteTree(dir);
		}
	}
}
