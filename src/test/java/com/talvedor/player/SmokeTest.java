package com.talvedor.player;
import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
  @Test public void app() {
    assertEquals("Talvedor Player", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    
    assertEquals(0x7f0b0694, androidx.lifecycle.runtime.R.id.view_tree_lifecycle_owner);
    assertEquals("view_tree_lifecycle_owner", RuntimeEnvironment.getApplication().getResources().getResourceEntryName(0x7f0b0694));
    assertEquals("fastScrollEnabled", RuntimeEnvironment.getApplication().getResources().getResourceEntryName(androidx.recyclerview.R.attr.fastScrollEnabled));
  }
}
