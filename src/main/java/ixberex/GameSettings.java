/*
 * Holds the game's options and key bindings in one shared instance, which it loads from and saves
 * to the first record of the "pingpangdb" record store. The first getInstance call builds the
 * instance, and the constructor loads the record or, on first run, fills in defaults and writes
 * them back. Other code reads the public fields directly and uses the getters to turn mode,
 * matchLength and difficultyLevel into scores, game counts and opponent tuning. loadFromRMS and
 * saveToRMS must keep the same field order, since the record is a bare sequence of ints followed
 * by a boolean.
 */
package ixberex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;

public class GameSettings {
    // 比赛模式：0-11分制 1-21分制
    public int mode;
    // 局数：0-3局 1-5局 2-7局
    public int matchLength;
    // 游戏难度等级
    public int difficultyLevel;
    // 游戏速度：0-快速 1-正常 2-较慢，决定帧间隔
    public int gameSpeed;

    // 按键定义
    public int keyLeft;
    public int keyRight;
    public int keyUp;
    public int keyDown;
    public int keyForward;
    public int keyBackward;
    public int keyLeftHit;
    public int keyRightHit;
    public int keyCenterHit;
	public int keyHitMode;
	public int keyPowerUp;
	public int keyPowerDown;

    // 选择的落点按键
    public int selectedKey;
    // 选择的击球方式 (1-削,2-拉,4-扣,其他-挡)
	public int swingType;

    // 声音开关
    public boolean soundOn;
    
    // RMS数据管理
    private static GameSettings instance;
    private int recordId;   

	public MIDlet midlet;

    /**
     * The load has to come first, because keyCenterHit only holds its stored or default value
     * after loadFromRMS, and selectedKey copies it.
     */
    private GameSettings() {
        loadFromRMS();
        selectedKey = keyCenterHit;
		// 默认选择拉球
		swingType = 2;
    }

    /**
     * Synchronized so that two threads racing on the first call cannot each build an instance and
     * each read and write the store.
     */
    public static synchronized GameSettings getInstance() {
        if (instance == null) {
            instance = new GameSettings();
        }
        return instance;
    }

    public void loadFromRMS() {
        RecordStoreHelper recordStore = new RecordStoreHelper("pingpangdb");
        
        try {
            RecordEnumeration e = recordStore.enumerateRecords();
            // Only the first record is read, and its id is kept so that saveToRMS later overwrites
            // that same record instead of adding another.
            if (e.hasNextElement()) {
                try {
                    recordId = e.nextRecordId();
                    byte[] data = recordStore.store.getRecord(recordId);
                    
                    ByteArrayInputStream bais = new ByteArrayInputStream(data);
                    DataInputStream dis = new DataInputStream(bais);
                    
                    // The read order must match the write order in saveToRMS exactly, including
                    // keyCenterHit coming before keyRightHit; swapping any two lines would shift
                    // every later value into the wrong field.
                    mode = dis.readInt();
                    matchLength = dis.readInt();
                    difficultyLevel = dis.readInt();
                    gameSpeed = dis.readInt();
                    keyLeft = dis.readInt();
                    keyRight = dis.readInt();
                    keyUp = dis.readInt();
                    keyDown = dis.readInt();
                    keyForward = dis.readInt();
                    keyBackward = dis.readInt();
                    keyLeftHit = dis.readInt();
                    keyCenterHit = dis.readInt();
                    keyRightHit = dis.readInt();
                    keyHitMode = dis.readInt();
                    keyPowerUp = dis.readInt();
                    keyPowerDown = dis.readInt();
                    soundOn = dis.readBoolean();
                } catch (Exception ex) {
                    // 忽略异常
                }
            } else {
                // 首次运行，使用默认设置和默认按键
                gameSpeed = 0;
                difficultyLevel = 1;
                soundOn = true;
                resetKeys();
            }
        } finally {
            recordStore.closeStore();
        }
        // Runs on both paths, so a first run leaves a record holding the defaults and the next
        // load takes the read branch.
        saveToRMS();
    }

	/**
	 * Frame interval per gameSpeed. Any other value is reset to 1, but this call still returns 50.
	 */
	public int nextInterval() {
		if (gameSpeed == 0) return 20;
		if (gameSpeed == 1) return 30;
		if (gameSpeed == 2) return 50;
		// For example, a stored gameSpeed of 7 gives 50 now and 30 on the next call.
		gameSpeed = 1; return 50;
	}

    public void resetKeys() {
		keyLeft = -3;
		keyRight = -4;
		keyForward = -1;
		keyBackward = -2;
        // Character literals store their character codes, so '5' is 53, the MIDP Canvas.KEY_NUM5
        // code.
        keyUp = '5';
        keyDown = '8';
        keyLeftHit = '1';
        keyCenterHit = '2';
        keyRightHit = '3';
        keyHitMode = '7';
        keyPowerUp = '6';
        keyPowerDown = '4';
    }

    // 检查是否存在按键冲突
    public boolean hasKeyConflict() {
		int[] keys = {keyLeft, keyRight, keyUp, keyDown, keyForward, keyBackward, 
					  keyLeftHit, keyCenterHit, keyRightHit, keyHitMode, keyPowerUp, keyPowerDown};
        // Compares every pair of the twelve bindings, 66 checks in all, and stops at the first
        // duplicate; the defaults from resetKeys give false.
        for (int i = 0; i < keys.length - 1; i++) {
			for (int j = i + 1; j < keys.length; j++) {
				if (keys[i] == keys[j]) return true;
            }
        }
        return false;
    }

    public void saveToRMS() {
        RecordStoreHelper recordStore = new RecordStoreHelper("pingpangdb");
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        
        try {
            dos.writeInt(mode);
            dos.writeInt(matchLength);
            dos.writeInt(difficultyLevel);
            dos.writeInt(gameSpeed);
            dos.writeInt(keyLeft);
            dos.writeInt(keyRight);
            dos.writeInt(keyUp);
            dos.writeInt(keyDown);
            dos.writeInt(keyForward);
            dos.writeInt(keyBackward);
            dos.writeInt(keyLeftHit);
            dos.writeInt(keyCenterHit);
            dos.writeInt(keyRightHit);
			dos.writeInt(keyHitMode);
            dos.writeInt(keyPowerUp);
            dos.writeInt(keyPowerDown);
            dos.writeBoolean(soundOn);
            
            byte[] data = baos.toByteArray();
            baos.close();
            
            // With no record yet, the new record's id is kept; otherwise the record whose id
            // loadFromRMS found is overwritten.
            if (recordStore.getRecordCount() == 0) {
                recordId = recordStore.addRecord(data);
            } else {
                recordStore.store.setRecord(recordId, data, 0, data.length);
            }
        } catch (Exception e) {
            // 忽略异常
            return;
        } finally {
            recordStore.closeStore();
        }
    }
    
    // 获取回合数（根据难度等级）
	public int getRounds() {
        // Levels 1 and 2 give 3 rounds, 3 and 4 give 2, and anything else, 0 and 5 included, gives
        // 1.
        switch (difficultyLevel) {
            case 1:
            case 2:
                return 3;
            case 3:
            case 4:
                return 2;
            default:
                return 1;
        }
    }
    // 获取对手球拍的移动速度（根据难度等级）
	public int getPaddleSpeed() {
        switch (difficultyLevel) {
			case 1: return 40;
			case 2: return 47;
			case 3: return 47;
			case 4: return 55;
			case 5: return 55;
			default: return 66;
        }
    }
    
    // 获取最大分数（根据模式）
    public int getMaxScore() {
        return mode == 0 ? 11 : 21;
    }

    // 获取每方连续发球数（根据模式）
    public int getServesPerTurn() {
        return mode == 0 ? 2 : 5;
    }
    // 获取赢得比赛所需局数（根据局数）
	public int getGamesToWin() {
		// The number needed to win is the majority of getGameCount: 2 of 3, 3 of 5, 4 of 7. Any
		// matchLength other than 0 or 1 counts as the 7-game setting.
		if (matchLength == 0) return 2;
		if (matchLength == 1) return 3;
		return 4;
	}
    // 获取比赛总局数（根据局数）
    public int getGameCount() {
        if (matchLength == 0) return 3;
        if (matchLength == 1) return 5;
        return 7;
    }
    // 获取选择的落点
    public int getSelectedKeyIndex() {
        // Any selectedKey that is neither the center nor the left key maps to 2, the same index as
        // the right key.
        return selectedKey == keyCenterHit ? 0 : selectedKey == keyLeftHit ? 1 : 2;
    }
    // 获取选择的击球方式
	public String getSwingTypeName() {
		// Any value other than 1, 2 or 4, such as 0 or 3, gives the block name.
		return swingType == 1 ? "削" : swingType == 4 ? "扣" : swingType == 2 ? "拉" : "挡";
	}
	// 获取对手的击球距离（根据难度等级）/值越大，对手越容易接到球
	public int getHitDistance() {
		switch (difficultyLevel) {
			case 1: return 26;
			case 2: return 28;
			case 3: return 30;
			case 4: return 32;
			case 5: return 36;
			default: return 40;
		}
	}

    /**
     * The public midlet field has to be assigned before this is called, because the display is
     * looked up from it. With FOREVER the alert stays until the user dismisses it, and then next
     * is shown.
     */
    public void showAlert(String text, Displayable next) {
        Alert alert = new Alert("提示信息", text, null, AlertType.INFO);
        alert.setTimeout(Alert.FOREVER);
        Display.getDisplay(midlet).setCurrent(alert, next);
    }

}
