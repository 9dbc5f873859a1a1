/*
 * Plays a beep a given number of times on its own thread, half a second apart, on the system
 * stream at maximum volume. It then stops and releases the tone generator.
 */
package android.taobao.windvane.plugin.builtin;

import android.media.AudioManager;
import android.media.ToneGenerator;

class BeepThread extends Thread {
  final BeepPlugin plugin;
  final int beepCount;
  
  BeepThread(BeepPlugin plugin, int beepCount) {
    this.plugin = plugin;
    this.beepCount = beepCount;
  }
  
  @Override
  public void run() {
    ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME);
    // A count of zero or less plays nothing, but the generator is still released.
    for (int i = 0; i < beepCount; ++i) {
      tg.startTone(ToneGenerator.TONE_PROP_BEEP);
      try {
        Thread.sleep(500);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
    tg.stopTone();
    tg.release();
  }
  
}
