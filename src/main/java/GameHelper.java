/*
 * Static helpers for the game: fixed-point sine and cosine from two lookup tables, random numbers
 * and range arithmetic, text wrapping into the shared textLines vector, resource and image
 * loading, MIDI playback, and the texts and codes used for in-game purchases sent by SMS. Music
 * state lives in musicPlayer, musicId and musicLooping. playMusic records each request, stopMusic
 * releases the player, and loadMidi builds a new player from a packed resource when none exists.
 * Both wrapping methods write into the same textLines vector, so a caller must read the result
 * before the next call. Load and playback failures are reported through GameMain.showFatalError.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import org.microemu.MIDletBridge;

public class GameHelper {

    /**
     * Only one player exists at a time. stopMusic closes it and sets it to null, which makes the
     * next playMusic call load the track again.
     */
    public static Player musicPlayer = null;
    public static int currentTick = 0;
    public static final String[] filterModeNames = {"普通", "灰色", "1/3渐白", "2/3渐白", "全白", "1/3渐黑", "2/3渐黑", "全黑", "反色", "做旧"};
    //每5度一项的正弦表，放大256倍
    public static final int[] shortSineTable = {0, 22, 44, 66, 87, 108, 127, 146, 164, 181, 196, 209, 221, 232, 240, 247, 252, 255, 256};
    private static Random random = new Random(System.currentTimeMillis());
    /**
     * Shared line buffer. splitTextKeepTags clears it before each use, but wrapTextLines only
     * appends, so its lines pile up after earlier content.
     */
    public static Vector textLines = new Vector();
    public static boolean musicEnabled = true;
    /**
     * -1 means no track. stopMusic does nothing while it is -1, even if a player exists.
     */
    public static int musicId = -1;

    /**
     * angleStep is in 5-degree steps, so 72 steps make a full turn, and the result is scaled by
     * 256. For example, angleStep = 24 (120°) mirrors to table index 12, giving 221, about
     * 0.866 × 256. It expects angleStep >= 0, because the remainder of a negative angleStep stays
     * negative.
     */
    public static int sine(int angleStep) {
        // For example, 80 becomes 8 (40°). The four branches then mirror each quadrant onto the
        // 0–90° table.
        angleStep %= 72;
        int value = 0;
        if (angleStep <= 18) {
            value = shortSineTable[angleStep];
        } else if (angleStep <= 36) {
            value = shortSineTable[36 - angleStep];
        } else if (angleStep <= 54) {
            value = -shortSineTable[angleStep - 36];
        } else if (angleStep <= 71) {
            value = -shortSineTable[72 - angleStep];
        }
        return value;
    }

    /**
     * Returns a value from lo to hi inclusive, with the bounds given in either order. For example,
     * randomInRange(5, 2) sets lo = 2 and hi = 5, takes the remainder modulo 4, and adds 2, giving
     * 2 to 5.
     */
    public static int randomInRange(int low, int high) {
        int lo, hi;
        if (high < low) {
            lo = high;
            hi = low;
        } else {
            lo = low;
            hi = high;
        }

        return (Math.abs(random.nextInt()) % ((hi - lo) + 1)) + lo;
    }

    /**
     * This clamps value into the range of the two bounds, given in either order. For example,
     * clamp(15, 10, 0) returns 10.
     */
    public static int clamp(int value, int bound1, int bound2) {
        int min, max;

        if (bound1 > bound2) {
            min = bound2;
            max = bound1;
        } else {
            min = bound1;
            max = bound2;
        }

        if (value > max) {
            return max;
        }

        return value < min ? min : value;
    }

    /**
     * Builds a 0xAARRGGBB value. packColor(255, 255, 0, 0) gives 0xFFFF0000. Because the parts are
     * added, each must be 0–255 or it spills into the next byte.
     */
    public static int packColor(int a, int r, int g, int b) {
        return (a << 24) + (r << 16) + (g << 8) + b;
    }

    /**
     * Breaks text at specialChar, at '\n', or where the next character would pass width in
     * GameCanvas.font, and appends each finished line to textLines. rows starts at 1 to count the
     * last line. That line is counted but stays in the buffer and is not appended.
     */
    public static int wrapTextLines(String text, char specialChar, int width) {
        Font font = GameCanvas.font;
        int rows = 1; //行数计数器

        StringBuffer sb = new StringBuffer(); //临时缓冲区

        int textWidth = 0; //目前行元素总宽度

        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            if ((c == specialChar) || (c == '\n')) //是分隔符或换行符
            {
                textLines.addElement(sb.toString());
                sb.delete(0, sb.length());
                rows++; //行数增加
                textWidth = 0; //总宽度重置
            } else {
                if ((textWidth + font.charWidth(c)) > width) //超过行宽
                {
                    textLines.addElement(sb.toString()); //缓冲区内容放进vector
                    sb.delete(0, sb.length()); //清空缓冲区
                    // Stepping back makes the loop read the same character again, so the character
                    // that overflowed starts the new line instead of being dropped.
                    i--; //在新行重新处理当前字符
                    rows++; //行数增加
                    textWidth = 0; //总宽度重置
                } else {
                    textWidth += font.charWidth(c);
                    sb.append(c);
                }
            }
        }
        return rows;
    }

    /**
     * Combines four bytes, most significant first, into an unsigned 32-bit value. For example,
     * 0xFF, 0, 0, 1 gives 4278190081.
     */
    public static long bytesToUnsignedInt(byte b3, byte b2, byte b1, byte b0) {
        long result = 0;
        // The cast to long keeps the top byte from making the int negative. As an int, 0xFF << 24
        // would be -16777216.
        result += (long) (b3 & 0xff) << 24;
        result += (b2 & 0xff) << 16;
        result += (b1 & 0xff) << 8;
        result += (b0 & 0xff);
        return result;
    }

    /**
     * Unknown ids keep "ERROR". Ids 4 and 5 read properties from the application descriptor
     * through the running MIDlet instance.
     */
    public static String getMessage(byte id) {
        String message = "ERROR";
        switch (id) {
            case 0:
                message = "〖操作说明〗|方向键上（或2键）：菜单指令向上/角色向上移动|方向键下（或8键）：菜单指令向下/角色向下移动|方向键左（或4键）：菜单指令向左/角色向左移动|方向键右（或6键）：菜单指令向右/角色向右移动|方向键中（或5键）：确定/对话|1键 ：左斜跳|3键 ：右斜跳|7键 ：武器技能|9键 ：全屏大招|0键 ：关卡地图|左软键：确定/游戏中调出系统菜单|右软键：返回/游戏中调出角色属性菜单";
                break;
            case 1:
                message = "《斩仙录天煞孤星》| ACT游戏|版本：1.0.0\u3000|示例游戏工作室|客服电话:|000-00000000-000|";
                break;
            case 3:
                // The inner switch is on the constant 0, so id 3 always returns the first entry.
                switch (0) {
                    case 0:
                        message = "Nokia";
                        break;
                    case 1:
                        message = "Motorola";
                        break;
                    case 2:
                        message = "Sony-Ericsson";
                        break;
                    case 3:
                        message = "Samsung";
                        break;
                }
                break;
            case 4:
                message = GameMIDlet2010090918244478.instance.getAppProperty("MIDlet-Version");
                break;
            case 5:
                message = GameMIDlet2010090918244478.instance.getAppProperty("Channel-ID");
                break;
            case 6:
                message = "（此处购买将开启所有剧情）。需支付信息费4元，需发送2条短信，2元/条（不含通信费）";
                break;
            case 8:
                message = "（此处购买将开启所有剧情）。信息费4元发送2条短信，2元/条（不含通信费）|【特权说明】超级QQ用户独享免费正版验证特权！";
                break;
            case 9:
                message = "（此处购买将开启所有剧情）。信息费4元发送2条短信，2元/条（您已经发送过一条,不含通信费）|【特权说明】超级QQ用户独享免费正版验证特权！";
                break;
            case 20:
                message = "http://3g.qq.com/forward.jsp?from=kjavagame&bid=4";
                break;
            case 21:
                message = "http://wap.studio.example";
                break;

            case 24:
                message = "点击“确定”，短信点播看游戏秘技，";
                break;

            case 26:
                message = "http://www.sina.com";
                break;

            case 28:
                message = "http://yx.d.cn/wml/pdcs.jw?act=index&id=50";
                break;

            case 29:
                message = "http://www.partner.example";
                break;
        }
        return message;
    }

    /**
     * Only type 0 loads an image. Any other type returns null without trying.
     */
    public static Image loadImageByMode(int type, String name) {
        Image image = (null);
        switch (type) {
            case 0:
                try {
                    image = Image.createImage(name);
                } catch (IOException e) {
                    GameMain.showFatalError(e.toString());
                }
                break;
        }
        return image;
    }

    public static Image loadImage(String name) {
        Image img = null;
        try {
            img = Image.createImage(name);
        } catch (Exception e) {
            GameMain.showFatalError(e.toString());
        }
        return img;
    }

    public static void stopMusic() {
        if (musicId != -1 && musicPlayer != null) {
            try {
                // The player is stopped, then deallocated, then closed, following the player's
                // state order from started to prefetched to closed.
                if (musicPlayer.getState() == Player.STARTED) {
                    musicPlayer.stop();
                }
                if (musicPlayer.getState() == Player.PREFETCHED) {
                    musicPlayer.deallocate();
                }
                musicPlayer.close();
                musicPlayer = null;
            } catch (Exception e) {
                GameMain.showFatalError(e.toString());
            }
        }
    }

    /**
     * Replaces musicPlayer with a player for track id. realize and prefetch run here so that start
     * in playMusic begins without further loading. The id must be below the track count read from
     * the file.
     */
    private static void loadMidi(int id) {
        try {
            // s.bin：曲目数、各曲偏移表，之后是各曲的MIDI数据
            DataInputStream dis = new DataInputStream(MIDletBridge.getResourceAsStream("/s.bin".getClass(), "/s.bin"));
            int trackCount = dis.readInt();
            int offsets[] = new int[trackCount];
            for (int i = 0; i < trackCount; i++) {
                offsets[i] = dis.readInt();
            }
            for (int i = 0; i < trackCount; i++) {
                // Each track's length is the gap between its offset and the next one.
                int trackLength = offsets[i + 1] - offsets[i];
                // Tracks before id are skipped by their length. The track at id is read, and
                // setting i to trackCount ends the loop.
                if (i < id) {
                    dis.skip(trackLength);
                } else {
                    byte trackData[] = new byte[trackLength];
                    dis.readFully(trackData);
                    InputStream is = new ByteArrayInputStream(trackData);
                    musicPlayer = Manager.createPlayer(is, "audio/midi");
                    is.close();
                    musicPlayer.realize();
                    musicPlayer.prefetch();
                    i = trackCount;
                    dis.close();
                }
            }
        } catch (Exception e) {
            GameMain.showFatalError(e.toString());
            e.printStackTrace();
        }
    }
    public static boolean musicLooping = true;

    public static void playMusic(int id, boolean loop) {
        // While music is off, or for id -1, the request is still recorded, so the same id and loop
        // setting are known later. Id -1 first stops the track that is playing.
        if (!musicEnabled || id == -1) {
            if (id == -1) {
                stopMusic();
            }
            musicId = id;
            musicLooping = loop;
            return;
        }
        // If the same track is already playing, the call returns at once, so calling it every
        // frame does not restart the music.
        if (musicId == id && musicPlayer != null && musicPlayer.getState() == Player.STARTED) {
            return;
        }
        try {
            // A different id releases the old player first, so the null check below loads the new
            // track. The same id reuses the player that already exists.
            if (musicId != id) {
                stopMusic();
            }
            musicId = id;
            musicLooping = loop;
            if (musicPlayer == null) {
                loadMidi(musicId);
            }
            if (musicPlayer.getState() == Player.STARTED) {
                musicPlayer.stop();
            }
            if (loop) {
                // -1 repeats without end, and 1 plays once.
                musicPlayer.setLoopCount(-1);
            } else {
                musicPlayer.setLoopCount(1);
            }
            musicPlayer.start();
        } catch (Exception e) {
            GameMain.showFatalError(e.toString());
            e.printStackTrace();
        }
    }
    public static final int[] itemCodes = {10, 28, 11, 12, 32, 43, 32, 33, 32, 32, 32, 32, 32, 32, 32, 32};

    /**
     * Passes straight through to System.arraycopy, with the same argument order and exceptions.
     */
    public static void copyArray(Object src, int srcPos, Object dest, int destPos, int length) {
        System.arraycopy(src, srcPos, dest, destPos, length);
    }

    public static final int itemCounts[] = {
        4, 3, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1
    };

    /**
     * Sets rgb as the current color and lets GameMain.drawAlignedText place the text by position.
     * shadowColor is not read here.
     */
    public static void drawColoredText(Graphics g, String text, int textX, int textY, int shadowColor, int rgb, int position) {
        g.setColor(rgb);
        GameMain.drawAlignedText(g, text, textX, textY, position);
    }

    /**
     * Sends a purchase message for itemCodes[index], along with the shared product, channel, type
     * and price values, and returns what SmsSender.sendTagged reports. index must fall within the
     * 16 entries of itemCodes.
     */
    public static boolean checkPurchase(int index) {
        final int code = itemCodes[index];
        final String messageBody = "";
        return SmsSender.sendTagged("J 272", "10600000004", productCode, channelCode, productType, priceLimit, itemCodes[index], messageBody);
    }

    /**
     * Each rectangle is given by its top-left and bottom-right corners, and the comparisons
     * include the edges, so rectangles that only touch count as intersecting. For example,
     * (0,0,10,10) and (10,5,20,15) share the edge x = 10 and return true.
     */
    public static boolean rectsIntersect(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
        return (x1 <= x4 && x2 >= x3 && y1 <= y4 && y2 >= y3);
    }

    /**
     * Copies the resource one byte at a time until read returns -1. It returns null if an
     * IOException is reported.
     */
    public static byte[] readResourceBytes(String resName) {
        byte[] resourceBytes = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            InputStream is = MIDletBridge.getResourceAsStream(resName.getClass(), resName);
            while (true) {
                int nextByte = is.read();
                if (nextByte <= -1) {
                    break;
                }
                baos.write(nextByte);
            }
            resourceBytes = baos.toByteArray();// 申请空间
            is.close();// 关闭输入流
            baos.close();// 关闭输出流
        } catch (IOException ex) {
            GameMain.showFatalError(ex.toString());
            ex.printStackTrace();
        }
        return resourceBytes;// 返回结果
    }

    public static String[] splitText(String originalText, char separator, int width) {
        return splitTextKeepTags(originalText, separator, width, false);
    }

    /**
     * Returns null for null or empty text. Otherwise it clears textLines, breaks lines at
     * separator, at '\n', or where GameMain.measureChar totals would pass width, and returns the
     * lines as an array. Two separators in a row produce an empty line.
     */
    public static String[] splitTextKeepTags(String originalText, char separator, int width, boolean keepTag) {
        if ((originalText == null) || (originalText.length() <= 0)) {
            return null;
        }

        textLines.removeAllElements();

        StringBuffer sb = new StringBuffer(); //临时缓冲区

        int textWidth = 0; //目前行元素总宽度

        for (int i = 0; i < originalText.length(); i++) {
            final char c = originalText.charAt(i);
            if ((c == separator) || (c == '\n')) //是分隔符或换行符
            {
                textLines.addElement(sb.toString());
                sb.delete(0, sb.length());
                textWidth = 0; //总宽度重置
            } else if (c == '#') {
                //颜色标记 #RRGGBB，共7个字符
                if (keepTag) {
                    // With keepTag, the seven tag characters are copied so that a later drawing
                    // step can see them. Either way, the tag adds nothing to textWidth.
                    sb.append(originalText.substring(i, i + 7));
                }
                // Together with the loop's own i++, this moves past all seven characters of the
                // tag. The text must hold six more characters after each '#', or substring fails
                // when keepTag is set.
                i += 6;
            } else {

                if ((textWidth + GameMain.measureChar(c)) > width) //超过行宽
                {
                    textLines.addElement(sb.toString()); //缓冲区内容放进vector
                    sb.delete(0, sb.length()); //清空缓冲区
                    i--; //在新行重新处理当前字符
                    textWidth = 0; //总宽度重置
                } else {
                    textWidth += GameMain.measureChar(c);
                    sb.append(c);
                }
            }
        }
        // The last line has no break after it, so it is added here if it is not empty.
        if (sb.length() > 0) {
            textLines.addElement(sb.toString());
        }
        final String[] textLinesArray = new String[textLines.size()];
        textLines.copyInto(textLinesArray);
        return textLinesArray;
    }
    public static String pendingText = "";

    /**
     * Adding 18 steps (90°) turns the 5-degree sine into a cosine. For example, cos72(0) reads
     * sine(18), which is 256.
     */
    public static int cos72(int angleStep) {
        return sine(angleStep + 18);
    }

    /**
     * Wraps an index that is at most one range width outside the range, with the bounds given in
     * either order. For example, with 0 and 4, index 5 becomes 5 − 5 = 0 and index -1 becomes 5 −
     * 1 = 4. Values further out are moved by only one width.
     */
    public static int wrapIndex(int index, int start, int end) {
        int rangeStart, rangeEnd;
        if (start > end) {
            rangeStart = end;
            rangeEnd = start;
        } else {
            rangeStart = start;
            rangeEnd = end;
        }
        return index > rangeEnd ? index - ((rangeEnd - rangeStart) + 1) : (index < rangeStart ? ((rangeEnd - rangeStart) + 1) + index : index);
    }

    /**
     * Replaces the default channelCode with the descriptor's Channel-ID, which checkPurchase then
     * sends.
     */
    public static void loadChannelId() {
        channelCode = GameMIDlet2010090918244478.instance.getAppProperty("Channel-ID");
    }

    /**
     * Returns a value from 0 to high inclusive. For example, randomUpTo(3) gives 0 to 3.
     */
    public static int randomUpTo(int high) {
        return Math.abs(random.nextInt()) % (high + 1);
    }
    /**
     * Each entry starts with a seven-character color tag, which splitTextKeepTags removes from the
     * width count or keeps, as keepTag decides.
     */
    public static final String[] itemDescriptions = {
        "#000000双倍经验快速登顶，藐视一切虐杀无敌！所得经验全部双倍（含任务奖励经验）| (只可购买1次)",
        "#000000神秘失踪的少女，诡异的墓穴迷宫，深藏的阴谋正等待着你去揭开！继续游戏需消费4元验证正版：永久开通剧情关卡并获赠10000金。",
        "#000000|但求潇洒走天下，金钱就是硬道理！|\u3000\u3000获得5000金。|\u3000\u3000获得20000金。",
        "#000000一将成名万骨枯！2元使用复活功能，生命和怒气全满连升两级！，等级上限70级",
        "#000000降妖除魔怎能赤手空拳？神器在手自然所向披靡！立刻拥有绝世神兵！只需要2元就可获得超神器：凌云剑+10",
        "#000000能量耗尽不足消耗，立刻充能完全补满。",
        "#000000冲破等级大关，属性飞跃所向披靡！",
        "#000000降妖除魔怎能赤手空拳？神器在手自然所向披靡！立刻拥有绝世神兵！只需要2元就可获得超神器：莫邪剑+10",
        "#000000降妖除魔怎能赤手空拳？神器在手自然所向披靡！立刻拥有绝世神兵！只需要2元就可获得超神器：摄魂符+10",
        "#000000降妖除魔怎能赤手空拳？神器在手自然所向披靡！立刻拥有绝世神兵！只需要2元就可获得超神器：沥泉枪+10",
        "#000000降妖除魔怎能赤手空拳？神器在手自然所向披靡！立刻拥有绝世神兵！只需要2元就可获得超神器：素女符+10",
        "#000000降妖除魔怎能赤手空拳？神器在手自然所向披靡！立刻拥有绝世神兵！只需要2元就可获得超神器：霸王枪+10",
        "#000000降妖除魔怎能赤手空拳？神器在手自然所向披靡！立刻拥有绝世神兵！只需要2元就可获得超神器：轩辕剑+10",
        "#000000降妖除魔怎能赤手空拳？神器在手自然所向披靡！立刻拥有绝世神兵！只需要2元就可获得超神器：天火符+10",
        "#000000降妖除魔怎能赤手空拳？神器在手自然所向披靡！立刻拥有绝世神兵！只需要2元就可获得超神器：龙胆枪+10",
        "#000000降妖除魔怎能赤手空拳？神器在手自然所向披靡！立刻拥有绝世神兵！只需要2元就可获得超神器：蝴蝶剑+10"
    };
    /**
     * This array, smsCounts and purchaseMessages each have 17 entries, matched by position. The
     * entries at 1 and 16 are the only ones that state two messages, and they match the 2s in
     * smsCounts.
     */
    public static final String[] smsPriceTexts = {
        "|需支付信息费2元|需发送1条短信|2元/条(不含通信费)",
        "|需支付信息费4元|需发送2条短信|2元/条(不含通信费)",
        "|需支付信息费2元|需发送1条短信|2元/条(不含通信费)",
        "|需支付信息费2元|需发送1条短信|2元/条(不含通信费)",
        "|需支付信息费2元|需发送1条短信|2元/条(不含通信费)",
        "|需支付信息费2元|需发送1条短信|2元/条(不含通信费)",
        "|需支付信息费2元|需发送1条短信|2元/条(不含通信费)",
        "|需支付信息费2元|需发送1条短信|2元/条(不含通信费)",
        "|需支付信息费2元|需发送1条短信|2元/条(不含通信费)",
        "|需支付信息费2元|需发送1条短信|2元/条(不含通信费)",
        "|需支付信息费2元|需发送1条短信|2元/条(不含通信费)",
        "|需支付信息费2元|需发送1条短信|2元/条(不含通信费)",
        "|需支付信息费2元|需发送1条短信|2元/条(不含通信费)",
        "|需支付信息费2元|需发送1条短信|2元/条(不含通信费)",
        "|需支付信息费2元|需发送1条短信|2元/条(不含通信费)",
        "|需支付信息费2元|需发送1条短信|2元/条(不含通信费)",
        "|需支付信息费4元|需发送2条短信|2元/条(不含通信费)"};

    //购买对应的发送短信数目
    public static final int[] smsCounts = {
        1,
        2,
        1,
        1,
        1,
        1,
        1,
        1,
        1,
        1,
        1,
        1,
        1,
        1,
        1,
        1,
        2
    };
    /**
     * Entry 2 and entry 16 are the two gold purchases described in the third item description.
     */
    public static final String[] purchaseMessages = {
        "开启双倍经验",
        "感谢您的支持",
        "获得5000金",
        "复活成功",
        "获得：凌云剑+10",
        "能量豆全满。",
        "开启等级上限",
        "获得：莫邪剑+10",
        "获得：摄魂符+10",
        "获得：沥泉枪+10",
        "获得：素女符+10",
        "获得：霸王枪+10",
        "获得：轩辕剑+10",
        "获得：天火符+10",
        "获得：龙胆枪+10",
        "获得：蝴蝶剑+10",
        "获得20000金。"
    };
    public static byte[] shortBuffer = new byte[2];

    //按角度取正弦值，放大1024倍
    public static final int sin(int angle) {
        int value = 0;
        angle = (angle % 360);
        if (angle < 0) {
            angle = 360 + angle;
        }
        if (angle <= 90) {
            value = sineTable[angle];
        } else if (angle <= 180) {
            value = sineTable[180 - angle];
        } else if (angle <= 270) {
            value = -sineTable[angle - 180];
        } else if (angle <= 360) {
            value = -sineTable[360 - angle];
        }
        return value;
    }

    /**
     * Shifting by 90° gives the cosine from the same table. For example, cos(0) reads sin(90),
     * which is 1024.
     */
    public static final int cos(int angle) {
        return sin(angle + 90);
    }
    public static String pendingChannel = null;
    public static String channelCode = "Z600";
    public static String cachedChannel = null;
    public static int productCode = 47;
    public static int productType = 15;
    public static int sceneCode = 108;
    public static int priceLimit = 100;
    public static int debugLevel = 0;
    public static boolean purchaseDone = false;
    /**
     * There are 11 entries, and -1 marks a position with no mapped index.
     */
    public static final int[] keyToIndex = {0, 1, -1, 3, -1, -1, -1, 2, -1, 4, -1};
    private static final String[] channelCodes = {"531", "5G0006", "534", "HDGL"};
    private static final String[] smsPortNumbers = {"10600000001", "10600000002", "10600000001", "10600000003"};
    public static int menuIndex = 0;
    public static int selectedIndex = 0;
    /**
     * It holds 91 entries, one for each degree from 0 to 90, and entry 90 is 1024. sin mirrors
     * every other angle onto this range.
     */
    private static final int[] sineTable = {0, 17, 35, 53, 71, 89, 107, 124, 142, 160, 177, 195, 212, 230, 247, 265, 282, 299, 316, 333, 350, 366, 383, 400, 416, 432, 448, 464, 480, 496, 511, 527, 542, 557, 572, 587, 601, 616, 630, 644, 658, 671, 685, 698, 711, 724, 736, 748, 760, 772, 784, 795, 806, 817, 828, 838, 848, 858, 868, 877, 886, 895, 904, 912, 920, 928, 935, 942, 949, 955, 962, 968, 973, 979, 984, 989, 993, 997, 1001, 1005, 1008, 1011, 1014, 1016, 1018, 1020, 1021, 1022, 1023, 1023, 1024};
    public static int soundLevel = 1;
}
