package com.zenreno.lib.filepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenreno.lib.filepicker.model.EssFile;
import com.zenreno.lib.filepicker.task.EssFileListTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EssFileListTaskTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void listsFoldersFirstThenFilesOfTheTypesWithTheSelectionChecked() throws Exception {
        File dir = tmp.newFolder("music");
        new File(dir, "songs").mkdir();
        for (String name : new String[]{"b.mp3", "a.WAV", "notes.txt", ".hidden.mp3", "c.mp3"}) {
            assertTrue(new File(dir, name).createNewFile());
        }
        String folder = dir.getAbsolutePath() + File.separator;
        List<EssFile> selected = new ArrayList<>();
        selected.add(new EssFile(new File(dir, "c.mp3")));

        List<String> names = new ArrayList<>();
        List<EssFile> found = new ArrayList<>();
        String[] listed = new String[1];
        new EssFileListTask(selected, folder, new String[]{"mp3", "wav"}, 0, (f, list) -> {
            listed[0] = f;
            found.addAll(list);
            for (EssFile file : list) names.add(file.getName());
        }).execute();
        for (int i = 0; i < 500 && listed[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals(folder, listed[0]);
        assertEquals(List.of("songs", "a.WAV", "b.mp3", "c.mp3"), names);
        assertTrue(found.get(0).isDirectory());
        assertFalse(found.get(2).isChecked());
        assertEquals("audio/mpeg", found.get(2).getMimeType());
        assertTrue(found.get(3).isChecked());
    }
}
