/*
 * Runs an in-game SMS payment screen for one purchase slot at a time. The constructor fills shared
 * SmsVerifier statics, loads per-slot progress from the "_paysmscount" record store and picks mode
 * 1 if "/dcn.bin" loads, otherwise mode 0 through loadNumberConfig. A caller then runs start, lets
 * paint draw the loading panel, and polls getReplies. The first poll after painting builds the
 * message list; later polls build the price text and send the next SMS once handleKey has flagged
 * a confirm. replies[0] reports progress: "1" list built, "2" paid, "3" left unpaid.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class PaySmsPanel {
    private int totalAmount; // 整数 = 元 * 100
    /**
     * Same hundredths unit as totalAmount, so 400 / 200 gives two charged messages; getReplies
     * overwrites it in mode 1 from payInfo.unitPrice * 100 or remoteInfo[3].
     */
    private int smsPrice; // 整数 = 元 * 100
    private String gameName;
    /**
     * Index into sentRecord and SmsVerifier.smsState, so it must be below the slotCount given to
     * the constructor.
     */
    private int slot;
    private String phoneNumber;
    private boolean paused;
    /**
     * True while getReplies is sending; handleKey drops every key meanwhile.
     */
    private boolean busy;
    /**
     * Allocated only when the "SMS-userTips" property exists, and used only when userTips is
     * non-null, so the two are always set together.
     */
    private StringBuffer tipBuffer;
    private String userTips;
    private TextPanel tipPanel;
    /**
     * Returned by getReplies; only element 0 carries a status, element 1 is only cleared.
     */
    private String[] replies;
    private int keyLeft;
    private int keyRight;
    /**
     * Set by paint once the loading panel is on screen; getReplies waits for it so the loading
     * text shows before the list is built.
     */
    private boolean drawn;
    private TextPanel loadingPanel;
    private boolean pendingRequest;
    /**
     * Index into messages of the next message to send; it is reloaded from sentRecord so progress
     * resumes after a restart.
     */
    private int sentCount;
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    /**
     * -1 when no vendor property exists; -2 keeps the left label white and selects the short text,
     * 0 selects the long text.
     */
    private int vendorCode;
    private String vendorName;
    private String hotline;

    /**
     * Set by the left key and consumed on the next getReplies call, which does the actual send.
     */
    private boolean confirmPending;
    /**
     * Set after a failed send; it hides the left label and makes the left key do nothing.
     */
    private boolean finished;
    private String[] serviceNames;
    private static final char[] serviceLetters = {'A', 'B'};
    /**
     * Chosen by loadNumberConfig from the SMSC prefix match; it picks the service name, the
     * "SP-Vendor" property and the price property.
     */
    private int serviceIndex;
    /**
     * Number of entries at the front of messages that are not charged, so messages.length -
     * freeCount is the charged count; e.g. 3 entries with freeCount 1 means 2 charged.
     */
    private int freeCount;
    /**
     * 0 means getReplies builds only the free entry first; 1 means it builds the full charged
     * list. Each build increments it.
     */
    private int phase;
    private int mode; // 0: 无 /dcn.bin, 1: 已加载 /dcn.bin
    /**
     * One byte per slot, persisted by persistSent; it holds the next send index and is forced to 1
     * when a slot is paid or the store is first created.
     */
    private byte[] sentRecord;
    private MenuItem[] messages;
    private Hashtable config;
    private String channelCode;
    private boolean freeQuota;
    /**
     * Mode 1 only: [0] is "1" when a free channel exists, else "0"; [1] its address, [3] its
     * content, [2] empty.
     */
    private String[] statusFlags;
    private String[][] prefixTable;
    /**
     * As read here: [0] content, [1] address, [2] charged count, [3] price, [4] channel code, [5]
     * free content, [6] free address.
     */
    private String[] remoteInfo;
    private String smscNumber;
    /**
     * Contents of "/yicha.txt" in the form prefix|shortCode; when present it replaces the
     * property-based address in mode 0.
     */
    private String yichaText;
    private String shortCode;
    private String prefix;
    private String tipText;
    private PayInfo payInfo;
    private boolean flagged;
    private String messageText;

    /**
     * Any exception ends setup silently, keeping only the fields assigned before it, so a bad
     * property can leave later defaults unset.
     */
    public PaySmsPanel(String number, int slotCount, MIDlet midlet, Font font) {
        try {
            this.phoneNumber = number;
            this.replies = new String[2];
            // These statics are shared with SmsVerifier; the screen size is fixed at 240 by 320
            // rather than read from the device.
            SmsVerifier.font = font;
            SmsVerifier.screenWidth = 240;
            SmsVerifier.screenHeight = 320;
            this.paused = false;
            SmsVerifier.midlet = midlet;
            // -6 and -7 are the soft-key codes handleKey compares against.
            this.keyLeft = -6;
            this.keyRight = -7;
            SmsVerifier.leftLabel = SmsVerifier.getProperty("PayLeft");
            if (SmsVerifier.leftLabel == null) {
                SmsVerifier.leftLabel = "G\u1eedi";
            }
            SmsVerifier.rightLabel = SmsVerifier.getProperty("PayRight");
            if (SmsVerifier.rightLabel == null) {
                SmsVerifier.rightLabel = "Quay tr\u1edf l\u1ea1i ";
            }
            SmsVerifier.smsState = null;
            // One payment state byte per slot, kept in step with sentRecord by syncPaidState.
            SmsVerifier.smsState = new byte[slotCount];
            SmsVerifier.syncPaidState(false);
            this.busy = false;
            this.replies[0] = null;
            this.replies[1] = null;
            this.tipPanel = null;
            this.drawn = false;
            this.pendingRequest = false;
            this.panelX = 2;
            this.panelY = 2;
            this.panelWidth = SmsVerifier.screenWidth - 4;
            // Leaves a strip under the panel for the soft-key labels; with a 16-pixel font the
            // height is 320 - 4 - 16 - 5 = 295, so labels sit at y 297.
            this.panelHeight = SmsVerifier.screenHeight - 4 - SmsVerifier.font.getHeight() - 5;
            this.vendorCode = -1;
            this.finished = false;
            this.confirmPending = false;
            this.serviceNames = new String[2];
            this.messages = null;
            this.sentCount = 0;
            this.freeCount = 0;
            this.serviceIndex = 0;
            this.sentRecord = new byte[slotCount];
            // Loads stored progress, or on first run fills every slot with 1 and writes it.
            this.persistSent(false);

            String q;
            if ((q = SmsVerifier.getProperty("smsPric")) != null) {
                // decodeCypher leaves its results in the static decodedText and decodedNumber; the
                // price comes from decodedText, and a non-numeric value throws into the catch.
                SmsVerifier.decodeCypher(q);
                this.smsPrice = Integer.parseInt(SmsVerifier.decodedText);
            } else {
                this.smsPrice = 200;
            }
            // The mode depends only on whether this properties resource loads.
            this.config = SmsVerifier.loadProperties("/dcn.bin");
            if (this.config != null) {
                this.mode = 1;
                // statusFlags exists only in mode 1; in mode 0 it stays null, which start relies
                // on to pick phase 1.
                this.statusFlags = new String[4];
                this.statusFlags[0] = "0";
            } else {
                this.mode = 0;
                this.loadNumberConfig();
            }

            if ((q = SmsVerifier.getProperty("SMS-userTips")) != null) {
                this.tipBuffer = new StringBuffer();
                this.userTips = q;
            }

            for (int i = 0; i < serviceLetters.length; i++) {
                // Property names are "GameServiceNameA" and "GameServiceNameB"; without one the
                // MIDlet name is used undecoded.
                this.serviceNames[i] = SmsVerifier.getProperty("GameServiceName" + serviceLetters[i]);
                if (this.serviceNames[i] == null) {
                    this.serviceNames[i] = SmsVerifier.getProperty("MIDlet-Name");
                } else {
                    SmsVerifier.decodeCypher(this.serviceNames[i]);
                    this.serviceNames[i] = SmsVerifier.decodedNumber;
                }
            }

            // Read after loadNumberConfig so that a serviceIndex chosen from the SMSC number
            // selects the vendor property.
            if ((q = SmsVerifier.getProperty("SP-Vendor" + this.serviceIndex)) != null) {
                SmsVerifier.decodeCypher(q);
                this.vendorCode = Integer.parseInt(SmsVerifier.decodedText);
                this.vendorName = SmsVerifier.decodedNumber;
            } else {
                this.vendorCode = -1;
                this.vendorName = "Vi\u1ec7t H\u00f3a B\u1edfi Lucky.K";
            }
            this.hotline = SmsVerifier.getProperty("KeFuTel");
            System.out.println("KeFuTel=" + this.hotline);
            if (this.hotline != null) {
                SmsVerifier.decodeCypher(this.hotline);
                this.hotline = SmsVerifier.decodedNumber;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Resets all per-purchase state; exceptions end it silently, which can leave payInfo from an
     * earlier call in place.
     */
    public final void start(int amountYuan, int slotIndex, String name, boolean useRemote, boolean autoSend) {
        try {
            // Converted to hundredths, e.g. 4 becomes 400.
            this.totalAmount = amountYuan * 100;
            this.slot = slotIndex;
            this.gameName = name;
            this.replies[0] = null;
            this.replies[1] = null;
            this.loadingPanel = null;
            this.tipPanel = null;
            this.loadingPanel = new TextPanel((byte) 0);
            this.loadingPanel.setText("\u0110\u00e2ng t\u1ea3i .....", 2, 2, SmsVerifier.screenWidth - 4, SmsVerifier.screenHeight - 4, 3);
            this.drawn = false;
            // Together with drawn = false, this makes getReplies wait for the next paint before
            // building messages.
            this.pendingRequest = true;
            this.confirmPending = false;
            this.sentCount = 0;
            this.freeCount = 0;
            this.finished = false;
            this.freeQuota = true;
            this.flagged = false;
            if (this.mode == 1) {
                // Called with false to fetch stored details for the slot; null means none, so a
                // local PayInfo is built instead.
                this.remoteInfo = SmsVerifier.uploadTraceInfo(false, this.slot, 0, null, 0, null, null, null, null);
                if (this.remoteInfo == null) {
                    // The first three digits become the operator code and the next two, prefixed
                    // by "0", the area code; a number shorter than five characters throws.
                    String operatorCode = this.phoneNumber.substring(0, 3);
                    String areaCode = "0" + this.phoneNumber.substring(3, 5);
                    String amountText = "" + this.totalAmount / 100;
                    String productCode = "101";
                    String versionCode = "01";
                    if (operatorCode == null || areaCode == null || operatorCode.length() != 3 || areaCode.length() != 3
                            || !ChannelTable.isNumeric(operatorCode) || !ChannelTable.isNumeric(areaCode)) {
                        throw new IllegalArgumentException("");
                    }
                    if (versionCode.length() != 2 || !ChannelTable.isNumeric(versionCode)) {
                        throw new IllegalArgumentException("");
                    }
                    if (productCode.length() != 3 || !ChannelTable.isNumeric(productCode)) {
                        throw new IllegalArgumentException("");
                    }
                    // The whole amount must be one or two digits and even, e.g. 400 gives "4" and
                    // passes, 500 gives "5" and throws.
                    if (amountText == null || amountText.length() > 2 || !ChannelTable.isNumeric(amountText)) {
                        throw new IllegalArgumentException("Kh\u00f4ng \u0111\u1ee7 ti\u1ec1n !");
                    }
                    if (Integer.parseInt(amountText) % 2 != 0) {
                        throw new IllegalArgumentException("Kh\u00f4ng \u0111\u1ee7 ti\u1ec1n !");
                    }
                    PayInfo info = new PayInfo();
                    int total = Integer.parseInt(amountText);
                    String[] channel = ChannelTable.resolveChannel(operatorCode, areaCode, versionCode, productCode);
                    int unitPrice = Integer.parseInt(channel[2]);
                    info.content = channel[0];
                    info.address = channel[1];
                    info.unitPrice = unitPrice;
                    info.channelCode = channel[3];
                    // Charged message count, e.g. a total of 4 at unit price 2 gives 2.
                    info.messageCount = total / unitPrice;
                    // channel[4] equal to "true" means a free channel exists and its address and
                    // content are fetched too.
                    if (channel[4].equals("true")) {
                        String[] freeChannel = ChannelTable.resolveFreeChannel(operatorCode, areaCode, versionCode, productCode, amountText);
                        info.freeContent = freeChannel[0];
                        info.freeAddress = freeChannel[1];
                    }
                    this.payInfo = info;
                } else {
                    this.payInfo = null;
                }

                if (this.remoteInfo != null && this.remoteInfo[5].length() > 0 && this.remoteInfo[6].length() > 0
                        || this.payInfo != null && this.payInfo.freeContent != null && this.payInfo.freeAddress != null) {
                    this.statusFlags[0] = "1";
                    this.statusFlags[2] = "";
                    // Remote free fields take precedence over the locally resolved ones.
                    if (this.remoteInfo != null && this.remoteInfo[5].length() > 0 && this.remoteInfo[6].length() > 0) {
                        this.statusFlags[1] = this.remoteInfo[6];
                        this.statusFlags[3] = this.remoteInfo[5];
                    } else {
                        this.statusFlags[1] = this.payInfo.freeAddress;
                        this.statusFlags[3] = this.payInfo.freeContent;
                    }
                } else {
                    this.statusFlags[0] = "0";
                }

                if (this.payInfo != null) {
                    this.channelCode = this.payInfo.channelCode;
                }
            }
            // Phase 0 (free message first) only in mode 1 with a free channel; otherwise phase 1
            // starts with entry 0 counted as free.
            if (this.mode != 0 && (this.statusFlags == null || this.statusFlags[0] != "0")) {
                this.phase = 0;
            } else {
                this.phase = 1;
                this.freeCount = 1;
            }
            // Resumes from the stored index for this slot.
            this.updateSent();
        } catch (Exception e) {
        }
    }

    private void updateSent() {
        this.sentCount = this.sentRecord[this.slot];
    }

    /**
     * Until getReplies creates tipPanel the loading panel is drawn, and drawing it is what
     * releases the pending build in getReplies.
     */
    public final void paint(Graphics g) {
        g.setFont(SmsVerifier.font);
        g.setClip(0, 0, SmsVerifier.screenWidth, SmsVerifier.screenHeight);
        g.setColor(0x808080);
        g.fillRect(0, 0, SmsVerifier.screenWidth, SmsVerifier.screenHeight);
        if (this.loadingPanel != null && this.tipPanel == null) {
            g.setColor(0xFFFFFF);
            this.loadingPanel.paint(g);
            this.drawn = true;
        }

        if (this.tipPanel != null) {
            g.setColor(0XFFFFFF);
            this.tipPanel.paint(g);
            // Separator at the panel bottom; the right label is right-aligned with a 2-pixel
            // margin, and anchor 20 is Graphics.TOP | Graphics.LEFT.
            g.drawLine(0, this.panelY + this.panelHeight, SmsVerifier.screenWidth, this.panelY + this.panelHeight);
            g.setColor(0xFFFFFF);
            g.drawString(SmsVerifier.rightLabel, SmsVerifier.screenWidth - SmsVerifier.font.stringWidth(SmsVerifier.rightLabel) - 2, this.panelY + this.panelHeight + 2, 20);
            if (!this.finished) {
                // The left label stays white when vendorCode is -2, otherwise it is red.
                if (this.vendorCode != -2) {
                    g.setColor(0xFF0000);
                }

                g.drawString(SmsVerifier.leftLabel, 2, this.panelY + this.panelHeight + 3, 20);
            }

        }
    }

    /**
     * Does nothing while a send runs or before getReplies has built the message list.
     */
    public final void handleKey(int key) {
        if (this.busy) {
            return;
        }
        if (this.messages == null) {
            return;
        }
        if (key == this.keyLeft) {
            if (!this.finished) {
                // Only flags the confirm; the send happens on the next getReplies call.
                this.confirmPending = true;
            }
        } else if (key == this.keyRight) {
            if (this.freeQuota) {
                // Paid only when more than the charged count has been reached, e.g. 3 entries with
                // freeCount 1 need sentCount 3.
                if (this.sentCount > this.messages.length - this.freeCount) {
                    this.replies[0] = "2";
                    this.sentRecord[this.slot] = 1;
                    SmsVerifier.smsState[this.slot] = 1;
                } else {
                    this.replies[0] = "3";
                    SmsVerifier.smsState[this.slot] = 0;
                }
            } else if (this.sentCount - this.freeCount > 0) {
                this.replies[0] = "2";
                SmsVerifier.smsState[this.slot] = 1;
            } else {
                this.replies[0] = "3";
                SmsVerifier.smsState[this.slot] = 0;
            }

            // Writes sentRecord and smsState before reporting so the result survives a restart.
            this.persistSent(true);
            SmsVerifier.syncPaidState(true);
            // String identity works here because replies[0] only ever holds literals.
            if (this.replies[0] == "3" && this.sentRecord[this.slot] != 1) {
                String remainTip = null;
                if (this.payInfo != null) {
                    remainTip = this.payInfo.freeAddress;
                } else {
                    remainTip = this.remoteInfo[6];
                }

                if (remainTip != null) {
                    String remainPart = remainTip.substring(0, remainTip.length() - 1);
                    // Replaces the last character with the remaining count, e.g. 3 entries,
                    // freeCount 1 and stored index 1 give 3 - 1 - 1 + 1 = 2.
                    remainTip = remainPart + (this.messages.length - this.freeCount - this.sentRecord[this.slot] + 1);
                }

                // Stores the unfinished payment for this slot; it indexes messages[sentCount], so
                // sentCount must still be inside the list.
                SmsVerifier.uploadTraceInfo(true, this.slot, this.messages.length - this.freeCount, this.channelCode, this.smsPrice, this.messages[this.sentCount].content, this.messages[this.sentCount].address, this.payInfo != null ? this.payInfo.freeContent : this.remoteInfo[5], remainTip);
            } else if (this.replies[0] == "2") {
                SmsVerifier.deleteTrace(this.slot);
            }
        } else {
            // 1 and 6 match Canvas.UP and Canvas.DOWN and scroll the text panel.
            switch (key) {
                case 1:
                case 6:
                    if (this.tipPanel != null) {
                        if (key == 1) {
                            this.tipPanel.scroll(true);
                        } else if (key == 6) {
                            this.tipPanel.scroll(false);
                        }
                    }
            }
        }
    }

    /**
     * Three paths: build the list once after the loading panel is painted, return early while no
     * list exists, or refresh the text and perform a confirmed send.
     */
    public final String[] getReplies() {
        if (this.pendingRequest && this.drawn) {
            this.pendingRequest = false;
            MenuItem[] newMessages;
            // Charged count plus one for entry 0, e.g. 400 / 200 = 2, so 3 entries.
            int smsCount = this.totalAmount / this.smsPrice;
            int msgCount = smsCount + 1;
            if (this.mode == 1) {
                this.remoteInfo = SmsVerifier.uploadTraceInfo(false, this.slot, 0, null, 0, null, null, null, null);
                if (this.remoteInfo == null) {
                    // Local channel path; unitPrice is in whole units, so it is scaled to
                    // hundredths.
                    msgCount = this.payInfo.messageCount + 1;
                    this.smsPrice = this.payInfo.unitPrice * 100;
                } else {
                    // Stored remote details give the count, price and channel code, plus one for
                    // entry 0.
                    msgCount = Integer.parseInt(this.remoteInfo[2]);
                    this.sentCount = this.sentRecord[this.slot];
                    ++msgCount;
                    this.smsPrice = Integer.parseInt(this.remoteInfo[3]);
                    this.channelCode = this.remoteInfo[4];
                }
            }

            // Phase 0 fills only entry 0 with the free message; the rest stay null until the free
            // send sets pendingRequest and the list is rebuilt in phase 1.
            if (this.phase == 0) {
                newMessages = new MenuItem[msgCount];
                newMessages[0] = new MenuItem();
                newMessages[0].amount = 0;
                if (this.mode == 1) {
                    if (this.remoteInfo == null) {
                        newMessages[0].address = this.payInfo.freeAddress;
                        newMessages[0].content = this.payInfo.freeContent;
                    } else {
                        newMessages[0].address = this.remoteInfo[6];
                        newMessages[0].content = this.remoteInfo[5];
                    }
                }

                newMessages[0].serviceName = this.serviceNames[this.serviceIndex];
            } else {
                newMessages = new MenuItem[msgCount];
                newMessages[0] = new MenuItem();
                // Placeholder entry 0 in phase 1: amount 1 marks it as not the free step, and
                // freeCount from start excludes it from the charged count.
                newMessages[0].amount = 1;
                newMessages[0].address = "";
                newMessages[0].content = "";
                newMessages[0].serviceName = this.serviceNames[this.serviceIndex];
                String targetNum;
                int i;
                if (this.mode == 0) {
                    if (this.yichaText == null) {
                        // Property named "paysms" + service letter + slot, e.g. "paysmsA0"; its
                        // decoded number and text become each entry's address and content.
                        targetNum = SmsVerifier.getProperty("paysms" + serviceLetters[this.serviceIndex] + this.slot);
                        SmsVerifier.decodeCypher(targetNum);
                    } else {
                        // With yicha data the prefix is used as the address and the short code as
                        // the content.
                        SmsVerifier.decodedNumber = this.prefix;
                        SmsVerifier.decodedText = this.shortCode;
                    }

                    for (i = 1; i < msgCount; ++i) {
                        newMessages[i] = new MenuItem();
                        newMessages[i].amount = this.smsPrice;
                        newMessages[i].address = SmsVerifier.decodedNumber;
                        newMessages[i].content = SmsVerifier.decodedText;
                        newMessages[i].serviceName = this.serviceNames[this.serviceIndex];
                    }
                } else if (this.mode == 1) {
                    if (this.statusFlags[0] != "0") {
                        SmsVerifier.decodedNumber = "";
                    }

                    for (i = 1; i < msgCount; ++i) {
                        newMessages[i] = new MenuItem();
                        newMessages[i].amount = this.smsPrice;
                        if (this.remoteInfo == null) {
                            newMessages[i].address = this.payInfo.address;
                            newMessages[i].content = this.payInfo.content;
                        } else {
                            newMessages[i].address = this.remoteInfo[1];
                            newMessages[i].content = this.remoteInfo[0];
                        }

                        newMessages[i].serviceName = this.serviceNames[this.serviceIndex];
                    }
                }
            }

            // Phase advances so the next build, after a free send, produces the charged list.
            ++this.phase;
            this.messages = newMessages;
            this.loadingPanel = null;
            this.replies[0] = "1";
            return this.replies;
        } else if (this.messages == null) {
            return this.replies;
        } else {
            // Free step: entry 0 is shown with an advertising text and counted as free.
            if (this.messages[0].amount == 0) {
                this.freeCount = 1;
                if (this.tipPanel == null) {
                    this.tipPanel = new TextPanel();
                    this.tipPanel.setText("\n \u0110\u1ec3 c\u00e1c b\u1ea1n c\u00f3 nh\u1eefng game t\u1ed1i h\u01a1n . ban c\u00f3 th\u1ec3 tham gia sms.portal.example", this.panelX, this.panelY, this.panelWidth, this.panelHeight, 20);
                }
            } else if (this.tipPanel == null && this.sentCount < this.messages.length) {
                this.tipPanel = new TextPanel((byte) 0);
                if (this.userTips != null) {
                    String pattern = "";
                    String[] tipPatterns = new String[]{"&1&", "&2&", "&3&", "&4&", "&5&", "&6&", "&7&", "&8&"};
                    this.tipBuffer.delete(0, this.tipBuffer.length());
                    this.tipBuffer.append(this.userTips);

                    // 依次把 &1& .. &8& 替换为对应的数值
                    for (int i = 0; i < tipPatterns.length; ++i) {
                        String source = this.tipBuffer.toString();
                        this.tipBuffer.delete(0, this.tipBuffer.length());
                        int limit = 0;

                        while (true) {
                            int index;
                            if ((index = source.indexOf(tipPatterns[i], limit)) == -1) {
                                this.tipBuffer.append(source.substring(limit, source.length()));
                                break;
                            }

                            this.tipBuffer.append(source.substring(limit, index));
                            switch (i) {
                                case 0:
                                    // Tokens 1 to 5 give the charged count, the next message
                                    // price, the total, the number sent and the number left; 6 to
                                    // 8 give the game name, channel code and service name.
                                    pattern = "" + (this.messages.length - this.freeCount);
                                    break;
                                case 1:
                                    pattern = "" + this.messages[this.sentCount].amount / 100;
                                    break;
                                case 2:
                                    pattern = "" + this.totalAmount / 100;
                                    break;
                                case 3:
                                    pattern = "" + (this.sentCount - this.freeCount);
                                    break;
                                case 4:
                                    pattern = "" + (this.messages.length - this.sentCount);
                                    break;
                                case 5:
                                    pattern = this.gameName;
                                    break;
                                case 6:
                                    pattern = this.channelCode;
                                    break;
                                case 7:
                                    pattern = this.serviceNames[this.serviceIndex];
                            }

                            this.tipBuffer.append(pattern);
                            // Skips the three-character token; if it ended the text, the remainder
                            // appended is empty.
                            limit = index + 3;
                            if (limit >= source.length()) {
                                this.tipBuffer.append(source.substring(limit, source.length()));
                                break;
                            }
                        }
                    }

                    this.messageText = this.tipBuffer.toString();
                } else {
                    // Without a template the text depends on vendorCode, then on mode.
                    switch (this.vendorCode) {
                        case -2:
                            this.messageText = "\n" + this.gameName;
                            break;
                        case 0:
                            this.messageText = "\nkh\u00f4ng c\u1ea7n hi\u1ec3u \u0111\u00e2u" + this.gameName
                                    + "Th\u00f4ng tin gi\u00e1 ti\u1ec1n" + this.messages[this.sentCount].amount / 100
                                    + "Nh\u00e2n d\u00e2n t\u1ec7 / \u0110i\u1ec1u, t\u1ed5ng"
                                    + (this.messages.length - this.freeCount) + "\u0110i\u1ec1u, t\u1ed5ng" + this.totalAmount / 100
                                    + "Element, m\u00e0 kh\u00f4ng c\u00f3 th\u00f4ng tin li\u00ean l\u1ea1c. Click \"OK\" b\u1eaft \u0111\u1ea7u t\u1eadn h\u01b0\u1edfng nh\u1eefng d\u1ecbch v\u1ee5, tr\u1edf v\u1ec1 kh\u00f4ng kh\u1ea5u tr\u1eeb. D\u1ecbch v\u1ee5 kh\u00e1ch h\u00e0ng \u0110i\u1ec7n tho\u1ea1i:"
                                    + this.hotline + "\n \u0110\u00e3 \u0111\u01b0\u1ee3c g\u1eedi" + (this.sentCount - this.freeCount)
                                    + "Tin nh\u1eafn c\u1ea7n g\u1eedi" + (this.messages.length - this.sentCount)
                                    + "Tin nh\u1eafn v\u0103n b\u1ea3n.";
                            break;
                        default:
                            // Mode 1 gets a text with the channel code appended; mode 0 gets a
                            // shorter count text plus either the yicha tip or vendor and price
                            // details.
                            if (this.mode != 0 && this.mode != 2) {
                                if (this.mode == 1) {
                                    this.messageText = this.gameName + "  " + "\nC\u1ea7n g\u1eedi"
                                            + (this.messages.length - this.freeCount) + "SMS, t\u1ed5ng c\u1ed9ng"
                                            + this.totalAmount / 100
                                            + "Nh\u00e2n d\u00e2n t\u1ec7 (kh\u00f4ng bao g\u1ed3m chi ph\u00ed truy\u1ec1n th\u00f4ng). G\u1eedi"
                                            + (this.sentCount - this.freeCount) + "\u0110i\u1ec1u c\u1ea7n g\u1eedi"
                                            + (this.messages.length - this.sentCount)
                                            + "\u0110i\u1ec1u. D\u1ecbch v\u1ee5 kh\u00e1ch h\u00e0ng \u0110i\u1ec7n tho\u1ea1i:"
                                            + this.hotline + "\u3002\n" + this.channelCode;
                                }
                            } else {
                                this.messageText = this.gameName + "C\u1ea7n g\u1eedi" + (this.messages.length - this.freeCount)
                                        + "" + (this.sentCount - this.freeCount) + "\u0110i\u1ec1u c\u1ea7n g\u1eedi"
                                        + (this.messages.length - this.sentCount) + "\u0110i\u1ec1u. \n";
                                if (this.tipText != null) {
                                    this.messageText = this.messageText + this.tipText;
                                } else {
                                    this.messageText = this.messageText + "" + this.vendorName + "Cung c\u1ea5p"
                                            + this.messages[this.sentCount].serviceName + "Th\u00f4ng tin " + this.messages[this.sentCount].amount / 100
                                            + "Nh\u00e2n d\u00e2n t\u1ec7 / b\u00e0i (kh\u00f4ng bao g\u1ed3m chi ph\u00ed truy\u1ec1n th\u00f4ng), \u0111\u1ec3 g\u1eedi"
                                            + (this.messages.length - this.freeCount) + "SMS, t\u1ed5ng c\u1ed9ng" + this.totalAmount / 100
                                            + "Nh\u00e2n d\u00e2n t\u1ec7 (kh\u00f4ng bao g\u1ed3m chi ph\u00ed truy\u1ec1n th\u00f4ng)"
                                            + this.hotline + "\u3002";
                                }
                            }
                    }
                }

                this.tipPanel.setText(this.messageText, this.panelX, this.panelY, this.panelWidth, this.panelHeight, 20);
            }

            if (this.confirmPending) {
                this.confirmPending = false;
                this.busy = true;
                // The free step sends entry 0; otherwise sending resumes at the stored index for
                // the slot.
                if (this.messages[0].amount == 0 && !this.pendingRequest) {
                    this.sentCount = 0;
                } else {
                    this.updateSent();
                }

                if (SmsVerifier.trySendSms(this.messages[this.sentCount].address, this.messages[this.sentCount].content)) {
                    // After the free send the list is rebuilt on the next call, since drawn is
                    // still true from the earlier paint.
                    if (this.messages[0].amount == 0) {
                        this.pendingRequest = true;
                        this.confirmPending = false;
                        this.sentCount = 1;
                        this.updateSent();
                    } else {
                        // Progress is kept in memory here; it reaches the record store only when
                        // the purchase completes or on the right key.
                        ++this.sentCount;
                        this.sentRecord[this.slot] = (byte) this.sentCount;
                    }

                    // All entries sent: report paid, mark the slot, persist both states and remove
                    // the stored trace.
                    if (this.sentCount >= this.messages.length) {
                        this.confirmPending = false;
                        this.replies[0] = "2";
                        this.sentRecord[this.slot] = 1;
                        this.persistSent(true);
                        SmsVerifier.smsState[this.slot] = 1;
                        SmsVerifier.syncPaidState(true);
                        SmsVerifier.deleteTrace(this.slot);
                    }

                    // Clearing the panel makes the next call build the text for the next message.
                    this.tipPanel = null;
                    this.busy = false;
                } else {
                    this.tipPanel = null;
                    this.tipPanel = new TextPanel((byte) 0);
                    this.tipPanel.setText("G\u1eedi th\u1ea5t b\u1ea1i ... ... \n quay tr\u1edf l\u1ea1i v\u00e0 th\u1eed l\u1ea1i.", this.panelX, this.panelY, this.panelWidth, this.panelHeight, 20);
                    // Blocks further sends until start is called again.
                    this.finished = true;
                    this.busy = false;
                }
            }

            return this.replies;
        }
    }

    /**
     * Mode 0 only: sets the address source from "/yicha.txt" if present, otherwise picks
     * serviceIndex by matching the device SMSC number against "/sdm.bin".
     */
    private void loadNumberConfig() {
        String[] table = new String[2];

        InputStream is;
        if (this.yichaText == null) {
            this.yichaText = readResource("/yicha.txt");
        }

        // Split once per instance; the tip text file is read only when yicha data exists.
        if (this.shortCode == null && this.prefix == null && this.yichaText != null && this.yichaText.length() > 0) {
            int pipeIdx = this.yichaText.indexOf("|");
            this.shortCode = this.yichaText.substring(pipeIdx + 1);
            this.prefix = this.yichaText.substring(0, pipeIdx);
            if (this.tipText == null) {
                this.tipText = readResource("/yichaTip.txt");
            }
        }

        if (this.yichaText == null) {
            this.smscNumber = System.getProperty("wireless.messaging.sms.smsc");
            if (this.smscNumber != null) {
                // Drops a leading country code, e.g. "+86123" becomes "123", so the number can be
                // prefix-matched.
                if (this.smscNumber.indexOf("+86") != -1) {
                    this.smscNumber = this.smscNumber.substring(3, this.smscNumber.length());
                } else if (this.smscNumber.indexOf("+086") != -1) {
                    this.smscNumber = this.smscNumber.substring(4, this.smscNumber.length());
                }

                boolean found;
                try {
                    is = this.getClass().getResourceAsStream("/sdm.bin");
                    DataInputStream dis = new DataInputStream(is);
                    table[0] = dis.readUTF();
                    table[1] = dis.readUTF();
                    dis.close();
                    found = false;
                } catch (Exception e) {
                    return;
                }

                for (int i = 0; i < table.length; ++i) {
                    Object[] prefixes;
                    // Row 0 of the parsed records holds the prefixes; the first table with a
                    // prefix starting the SMSC number wins.
                    if ((prefixes = (Object[]) SmsVerifier.parseRecords(table[i])) != null) {
                        this.prefixTable = new String[prefixes.length][];
                        for (int j = 0; j < prefixes.length; ++j) {
                            this.prefixTable[j] = (String[]) prefixes[j];
                        }

                        for (int j = 0; j < this.prefixTable[0].length; ++j) {
                            if (this.smscNumber.indexOf(this.prefixTable[0][j]) == 0) {
                                this.serviceIndex = i;
                                found = true;
                                break;
                            }
                        }
                    }

                    if (found) {
                        break;
                    }
                }

                // The second service takes its price from "smsPric1", defaulting to 200.
                if (this.serviceIndex != 0) {
                    String q;
                    if ((q = SmsVerifier.getProperty("smsPric1")) != null) {
                        SmsVerifier.decodeCypher(q);
                        this.smsPrice = Integer.parseInt(SmsVerifier.decodedText);
                    } else {
                        this.smsPrice = 200;
                    }
                }
            }
        }

    }

    /**
     * Returns the resource as UTF-8 text with every CR (13) and LF (10) byte removed, so a
     * multi-line file becomes one line; null when it is missing or reading fails.
     */
    private static String readResource(String path) {
        InputStream ips = null;

        try {
            ips = SmsVerifier.midlet.getClass().getResourceAsStream(path);
        } catch (Exception e) {
            ips = null;
        }

        String res = null;
        if (ips != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            try {
                int b;
                while ((b = ips.read()) != -1) {
                    if (b != 13 && b != 10) {
                        bos.write(b);
                    }
                }

                byte[] r = bos.toByteArray();
                res = new String(r, "UTF-8");
                ips.close();
                bos.close();
            } catch (Exception e) {
            }
        }

        return res;
    }

    /**
     * The store holds one record equal to sentRecord. With update true it is replaced by the
     * current array; with false it is read back, unless empty, in which case every slot is set to
     * 1 and written. Deleting and recreating keeps that single record at id 1. Errors are
     * swallowed.
     */
    private void persistSent(boolean update) {
        try {
            RecordStore rs = RecordStore.openRecordStore("_paysmscount", true);
            int count = rs.getNumRecords();
            if (update || count == 0) {
                rs.closeRecordStore();
                RecordStore.deleteRecordStore("_paysmscount");
                rs = RecordStore.openRecordStore("_paysmscount", true);
                if (count == 0) {
                    for (int i = 0; i < this.sentRecord.length; ++i) {
                        this.sentRecord[i] = 1;
                    }
                }

                rs.addRecord(this.sentRecord, 0, this.sentRecord.length);
                rs.closeRecordStore();
            } else {
                rs.getRecord(1, this.sentRecord, 0);
                rs.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }
}
