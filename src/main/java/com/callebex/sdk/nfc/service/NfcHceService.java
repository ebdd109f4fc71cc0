/*
 * Answers APDUs from an NFC reader while the device emulates a card, choosing a branch by the INS
 * byte and replying with optional data followed by a status word. Token release is gated: AUTH_JK
 * with P1 0 returns the virtual key's random, AUTH_JK with P1 1 checks T2 and sets
 * readTokenAllowed, and only then does one READ_TOKEN return both token parts. Event bytes from
 * WRITE_EVENTBYTE pile up in eventValues until NOTIFY_APP saves them through NfcStorage and sends
 * a local broadcast. Exceptions raised while handling a command become status-word replies instead
 * of propagating.
 */
package com.callebex.sdk.nfc.service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.callebex.sdk.core.convert.ByteUtils;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.VirtualKey;
import com.callebex.sdk.database.keys.KeyHelper;
import com.callebex.sdk.database.records.KeyDao;
import com.callebex.sdk.nfc.NfcStorage;
import com.callebex.sdk.nfc.apdu.ApduInstruction;
import com.callebex.sdk.nfc.apdu.StatusWord;
import com.callebex.sdk.nfc.exception.ApduException;
import com.callebex.sdk.prefs.PrefStore;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

@SuppressLint("NewApi")
public class NfcHceService extends HostApduService {

  public static final String TAG = "NfcService";

  /* Constants */
  public static final int RANDOM_LENGTH = 4;

  public static final String EMPTY_KEY = "00000000000000000000000000000000";

  // Position at which the CDATA field starts in the incoming APDU
  public static final int OFFSET_CDATA = 5;

  // Position at which P1 is located
  public static final int OFFSET_P1 = 2;

  // Position at which P2 is located
  public static final int OFFSET_P2 = 3;

  /*
   * Fixed length of a stored synthesis message.
   */
  public static final int SYNTHESIS_MAX_LENGTH = 48;

  public static final int EVENTBYTE_MAX_LENGTH = 3;

  public static final byte[] APPLET_ID = {};

  public static final byte[] SELECT_APPLET_RESPONSE = {};

  public static final String DATA_SK1 = "";

  public static final String DATA_SK2 = "";

  /**
   * Set only by a matching T2 in AUTH_JK P1 1, and cleared after one READ_TOKEN and on
   * deactivation, so each authentication allows one token read.
   */
  public boolean readTokenAllowed = false;

  public KeyHelper keyService;

  public PrefStore mOtaSecurityManager;

  /**
   * The key in use, loaded in onCreate. When it is null, AUTH_JK and READ_TOKEN are refused and
   * READ_PROFILE reports id 0.
   */
  public Key mKey;

  /**
   * Holds hex strings from WRITE_EVENTBYTE across commands until NOTIFY_APP hands them to
   * NfcStorage and empties the list.
   */
  public ArrayList<String> eventValues = new ArrayList<>();

  private byte[] processResponse(byte[] statusWord) {
    return processResponse(statusWord, null);
  }

  /**
   * Puts returnData first and the status word last, as ISO 7816 responses end with SW1 SW2. For
   * example, 4 random bytes plus 90 00 give 6 bytes; null or empty returnData leaves only the
   * status word.
   */
  private byte[] processResponse(byte[] data, byte[] returnData) {
    int length = data.length;
    if (returnData != null && returnData.length > 0) {
      length += returnData.length;
    }
    byte[] result = new byte[length];

    if (returnData != null && returnData.length > 0) {
      System.arraycopy(returnData, 0, result, 0, returnData.length);
      System.arraycopy(data, 0, result, returnData.length, data.length);
    } else {
      System.arraycopy(data, 0, result, 0, data.length);
    }
    // Only the status word is logged, the returned data may hold key tokens
    OtaLogger.log(Log.DEBUG, TAG, "Nfc result: " + ByteUtils.toHex(data));
    return result;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    OtaLogger.log(Log.VERBOSE, TAG, "NFcHceService is being started");

    // Initialize ActiveAndroid to be able to use the ORM
    ActiveAndroid.initialize(this);

    keyService = new KeyHelper();
    mOtaSecurityManager = new PrefStore(this);

    // Runs after ActiveAndroid.initialize because KeyDao queries the ORM. The key is read once per
    // service instance, and nothing else in this class reassigns it.
    mKey = KeyDao.findUsed();
  }

  @Override
  public void onDeactivated(int intErr) {
    // Dropping the grant here keeps an AUTH_JK from one reader session from unlocking READ_TOKEN
    // in the next.
    readTokenAllowed = false;
    OtaLogger.log(Log.VERBOSE, TAG, "onDeactivated() Reason: " + (intErr == DEACTIVATION_DESELECTED ? "DEACTIVATION_DESELECTED" : "DEACTIVATION_LINK_LOSS"));
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    OtaLogger.log(Log.VERBOSE, TAG, "NFcHceService is being destroyed");
  }

  @Override
  public byte[] processCommandApdu(byte[] data, Bundle extras) {
    // A fresh NfcStorage is made for each command to read and write the stored UUID, synthesis and
    // events.
    NfcStorage nfcStorage = new NfcStorage(this);

    try {
      // Byte 1 is the INS byte of the command header. An unknown code or a too-short array throws,
      // and the generic catch answers with SW_WRONG_DATA.
      ApduInstruction command = ApduInstruction.fromCode(data[1]);
      // The APDU content is not logged, it may hold authentication tokens
      OtaLogger.log(Log.VERBOSE, TAG, "processCommandApdu() Command: " + command + ", length: " + data.length);

      switch (command) {
        case SELECT_APDU:
          return processResponse(StatusWord.SW_OK.getBytes(), SELECT_APPLET_RESPONSE);

        case INS_AUTH_JK:
          // Both authentication steps need a loaded key and an enabled PrefStore.
          if (mKey == null || !mOtaSecurityManager.isEnabled()) {
            throw new ApduException("No key present",
              StatusWord.SW_INS_CONDITIONS_NOT_SATISFIED);
          }

          if (data[OFFSET_P1] == 0) {
            byte[] random = ByteUtils.fromHexString(KeyHelper.findVirtualKey(mKey, false).getRandom());

            return processResponse(StatusWord.SW_OK.getBytes(), random);

          } else if (data[OFFSET_P1] == 1) {
            // Validate the received token against the T2 of the virtual key in DB

            String mToken = ByteUtils.toHex(Arrays.copyOfRange(data, OFFSET_CDATA, OFFSET_CDATA + RANDOM_LENGTH));
            // The 4 CDATA bytes are hex-encoded and then compared case-insensitively, so hex
            // letter case cannot cause a mismatch.
            String expectedToken = KeyHelper.findVirtualKey(mKey, false).getT2();

            if (mToken.equalsIgnoreCase(expectedToken)) {
              readTokenAllowed = true;
              return processResponse(StatusWord.SW_OK.getBytes());
            } else {
              throw new ApduException("Wrong T2", StatusWord.SW_WRONG_DATA);
            }
          } else {
            throw new ApduException("Wrong P1", StatusWord.SW_CE_WRONG_P1_P2);
          }

        case INS_READ_TOKEN:
          // Refused unless an AUTH_JK P1 1 in this activation matched T2 and no token has been
          // read since.
          if (readTokenAllowed) {
            if (mKey == null) {
              throw new ApduException("No key present", StatusWord.SW_INS_CONDITIONS_NOT_SATISFIED);
            } else {
              // Send the token 1 and then the token 2

              VirtualKey currentVirtualKey = KeyHelper.findVirtualKey(mKey, true);

              byte[] token1 = ByteUtils.fromHexString(currentVirtualKey.getTokenPart1());
              byte[] token2 = ByteUtils.fromHexString(currentVirtualKey.getTokenPart2());

              // Token part 1 fills the first bytes and part 2 follows directly; for example, two
              // 8-byte parts give 16 bytes.
              byte[] fullToken = new byte[token1.length + token2.length];
              System.arraycopy(token1, 0, fullToken, 0, token1.length);
              System.arraycopy(token2, 0, fullToken, token1.length, token2.length);

              // Set the token reading to INVALID
              readTokenAllowed = false;

              return processResponse(StatusWord.SW_OK.getBytes(), fullToken);
            }
          } else {
            throw new ApduException("No prior authentication for reading tokens", StatusWord.SW_INS_CONDITIONS_NOT_SATISFIED);
          }

        case AUTH_SK:
          throw new ApduException("Instruction deprecated", StatusWord.SW_INS_NOT_SUPPORTED);

        case READ_PROFILE:

          // A 64-byte profile whose first RANDOM_LENGTH bytes hold the OTA id right-aligned: id
          // 300 gives 01 2C, copied to bytes 2 and 3. An id whose byte form is longer than four
          // bytes makes the offset negative, which ends as SW_WRONG_DATA.
          byte[] profile = new byte[64];
          byte[] id = BigInteger.valueOf(mKey != null ? mKey.getOtaId().longValue() : 0L).toByteArray();
          System.arraycopy(id, 0, profile, (RANDOM_LENGTH - id.length), id.length);

          return processResponse(StatusWord.SW_OK.getBytes(), profile);

        case READ_UUID:
          // The stored UUID hex string is decoded and sent as data before 90 00.
          byte[] uuid = ByteUtils.fromHexString(nfcStorage.getUuid());

          return processResponse(StatusWord.SW_OK.getBytes(), uuid);

        case WRITE_PROFILE:
          throw new ApduException("Instruction not supported", StatusWord.SW_INS_NOT_SUPPORTED);
        case READ_SYNTHESIS:
          //PROFILE 1
          throw new ApduException("Instruction not supported", StatusWord.SW_INS_NOT_SUPPORTED);
        case READ_SYNTHESIS_2:
          //PROFILE 2
          throw new ApduException("Instruction not supported", StatusWord.SW_INS_NOT_SUPPORTED);
        case WRITE_SYNTHESIS:
          // Store the synthesis message, padded to a fixed length
          if (data.length < OFFSET_CDATA || data.length - OFFSET_CDATA > SYNTHESIS_MAX_LENGTH) {
            throw new ApduException("Wrong synthesis length", StatusWord.SW_WRONG_DATA);
          }
          byte[] synthese = new byte[SYNTHESIS_MAX_LENGTH];
          Arrays.fill(synthese, (byte) 0x00);
          // For example, a 15-byte APDU stores 10 bytes followed by 38 zero bytes.
          System.arraycopy(data, OFFSET_CDATA, synthese, 0, data.length - OFFSET_CDATA);

          nfcStorage.setSynthesis(ByteUtils.toHex(synthese));
          return processResponse(StatusWord.SW_OK.getBytes());

        case READ_EVENTBYTE:
          String values = nfcStorage.getEventValueString();

          // The stored events are joined by ';': the reader gets their bytes one after the other
          return processResponse(StatusWord.SW_OK.getBytes(), ByteUtils.fromHexString(values.replace(";", "")));

        case WRITE_EVENTBYTE:
          // Takes every byte after offset 5 with no length cap: an 8-byte APDU yields 3 event
          // bytes, while one under five bytes gives a negative size and ends as SW_WRONG_DATA.
          byte[] eventByte = new byte[data.length - OFFSET_CDATA];
          Arrays.fill(eventByte, (byte) 0x00);
          System.arraycopy(data, OFFSET_CDATA, eventByte, 0, data.length - OFFSET_CDATA);
          // Each write appends one entry, and nothing is persisted until NOTIFY_APP.
          eventValues.add(ByteUtils.toHex(eventByte));

          return processResponse(StatusWord.SW_OK.getBytes());

        case READ_BUFFER:
          throw new ApduException("Instruction not supported", StatusWord.SW_INS_NOT_SUPPORTED);

        case WRITE_BUFFER:
          throw new ApduException("Instruction not supported", StatusWord.SW_INS_NOT_SUPPORTED);
        case NOTIFY_APP:
          // A copy is handed over so that the clear() that follows cannot empty what was stored.
          nfcStorage.setEventValues((List<String>) eventValues.clone());
          eventValues.clear();

          // The local broadcast tells in-app listeners that new events were saved.
          Intent intent = new Intent("com.callebex.sdk.NFC_EVENT");
          LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
          return processResponse(StatusWord.SW_OK.getBytes());

        default:
          // Reached only by an ApduInstruction constant that has no case above.
          throw new ApduException("Instruction not supported", StatusWord.SW_INS_NOT_SUPPORTED);
      }
    } catch (ApduException e) {
      OtaLogger.log(Log.ERROR, TAG, "processCommandApdu() CardletException: " + e.getLocalizedMessage());
      return processResponse(e.getErrorCode().getBytes());
    } catch (Exception e) {
      // All Exceptions, includes ArrayIndexOutOfBoundsException and NullPointerException, will be caught here.
      OtaLogger.log(Log.ERROR, TAG, "processCommandApdu() Exception: " + e.getLocalizedMessage());
      // Any other exception, such as an unknown INS or a malformed APDU, is answered with
      // SW_WRONG_DATA.
      return processResponse(StatusWord.SW_WRONG_DATA.getBytes());
    }
  }
}
