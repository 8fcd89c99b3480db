/*
 * Full-screen menu with two modes on one canvas: mode 0 draws a scrolling item list with a
 * highlight bar and scroll thumb, and mode 1 draws a title and word-wrapped text that scrolls by
 * line. keyPressed moves the selection or the text scroll and reports a chosen item to the
 * listener through onMenuCommand. It can also call back(), which reports -1 with null and
 * redisplays the previous Displayable. showText fills the text fields and switches to mode 1;
 * every key press ends in a repaint.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class MenuCanvas extends FullCanvas {
    private MIDlet midlet;
    private Displayable previous;
    private GameCanvas2 listener;
    /**
     * Screen size is read once as the fields initialise, and every layout value below derives from
     * it without being recomputed later.
     */
    private int width = getWidth(), height = getHeight(),
    selectKey, backKey;
    private String[] items;
    private Font titleFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL);
    private Font textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,Font.SIZE_SMALL);
    /**
     * visibleRows is how many items fit below the title line and above the key labels: height 208
     * with itemHeight 16 gives (208 - 16 - 4 - 20) / 16 = 10. scrollStart and scrollEnd bound the
     * rows in view, inclusive.
     */
    private int selected = 0, itemBaseY = 20, itemHeight = titleFont.getHeight() + 2,listTop = 20, visibleRows = (height-itemHeight-4-20)/itemHeight, scrollStart=0, scrollEnd=scrollStart + visibleRows - 1;
    private int selectedColor = 0x33CC66, textColor = 0xFFFFFF, titleColor = 0xFFFF00, highlightColor = 0x073F3F, bgColor = 0x000000, brightColor = 0xFFFFFF, scrollColor = 0xFFFF00, scrollThumbColor = 0x63652A;

    private int mode = 0;
    private String title;
    private String text;
    private int scrollLine = 0;
    private int titleY = 5;
    /**
     * The text area starts 20 pixels below the title and leaves 20 pixels at the bottom for the
     * key labels.
     */
    private int textX = 0, textY = titleY + 20, textWidth = this.width, textHeight = height - 20 - 20;
    private String wrapMarker = "_";
    private int lineHeight = this.textFont.getHeight();
    /**
     * Width of two characters; charsPerLine counts in this unit, and it is also the indent of the
     * first line and of lines after a wrap marker.
     */
    private int charWidth = this.textFont.stringWidth("aa");
    private int charsPerLine;
    private int textLength;
    private int lineCount;
    private int linesPerPage;
    
    public MenuCanvas(MIDlet midlet, Displayable previous, GameCanvas2 listener, String[] items,int selectKey, int backKey) {
        this.midlet = midlet;
        this.previous = previous;
        this.listener = listener;
        this.items = items;
        this.selectKey = selectKey;
        this.backKey = backKey;
    }

    public final void setItem(int index, String item) {
        this.items[index] = item;
        repaint();
    }

    protected final void paint(Graphics g) {
        // 重置颜色   清除屏幕
        g.setColor(this.bgColor);
        g.fillRect(0, 0, this.width, this.height);
        // 重置颜色
        g.setColor(this.brightColor);
        g.setClip(0, 0, this.width, this.height);
        
        
        g.setFont(this.titleFont);
        g.setColor(this.titleColor);
        switch(this.mode) {
        case 0://显示菜单
            title = "-=菜单=-";
            g.drawString(title, this.width/2, 2, Graphics.TOP | Graphics.HCENTER);
            g.drawLine(5, this.itemHeight, this.width - 5, this.itemHeight);// 线段
            g.setClip( 0, itemHeight + 1, this.width, visibleRows * itemHeight + 10);
      
            // Shifts the list up by whole rows so row scrollStart lands at listTop; rows above it
            // fall outside the clip.
            this.itemBaseY = this.listTop - this.scrollStart * this.itemHeight;
            g.setColor(this.highlightColor);
            // The bar sits 2 pixels above the text of the selected row.
            g.fillRect(0, this.itemBaseY - 2 + this.selected * this.itemHeight, this.width, itemHeight);
            for (int n = 0; n < this.items.length; n++) {
                if(n == this.selected){
                    g.setColor(this.selectedColor);
                    g.setFont(this.titleFont);
                    g.drawString("* " + this.items[n] + " *", this.width/2, this.itemBaseY + itemHeight * n, Graphics.TOP | Graphics.HCENTER);
                }
                else{
                    g.setColor(this.textColor);
                    g.setFont(this.textFont);
                    g.drawString(this.items[n], this.width/2, this.itemBaseY + itemHeight * n, Graphics.TOP | Graphics.HCENTER);
                }
            }
            g.setColor(this.scrollColor);
            // Track height matches the clip height set for the list.
            g.fillRect( this.width - 5, this.listTop, 5, visibleRows * itemHeight + 10);
            
            if(this.items.length > visibleRows){
                g.setColor(this.scrollThumbColor);
                // Thumb height is the track split evenly per item, and the thumb moves one step
                // per selected index: a track of 170 with 20 items gives an 8-pixel thumb, at
                // listTop + 40 for item 5. Drawn only when the items do not all fit.
                g.fillRect( this.width - 5 + 1, this.listTop + ((visibleRows * itemHeight + 10) / items.length ) * this.selected , 3, (visibleRows * itemHeight + 10) / items.length);
            }
            
            g.setClip(0, 0, this.width, this.height);
            g.setColor(this.titleColor);
            g.drawString("选择", 2, this.height - 2, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString("返回", this.width - 2, this.height - 2, Graphics.BOTTOM | Graphics.RIGHT);
            break;
        case 1://显示字符串
            // 清除屏幕
            g.setColor(this.bgColor);
            g.fillRect(0, 0, this.width, this.height);
            g.setColor(this.titleColor);
            g.drawString(this.title, this.width / 2, this.titleY, Graphics.TOP | Graphics.HCENTER);
            g.drawString("回游戏", 2, this.height - 2, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString("回菜单", this.width, this.height - 2, Graphics.BOTTOM | Graphics.RIGHT);
            g.setClip(this.textX, this.textY, this.textWidth, this.textHeight);
            g.setColor(this.brightColor);

            // lineX is the indent of the next drawn line; the first line starts indented by
            // charWidth.
            int segStart = 0, charsOnLine = 0, lineX = this.charWidth;
            // 每次绘制只加倍一次, 不改动字段
            int lineChars = this.charsPerLine;

            this.lineCount = 0;
            // These three titles get twice as many characters per line.
            if(this.title == "客服信息" || this.title == "空之城排行榜" || this.title == "马戏团排行榜"){
                lineChars *= 2;
            }
            if(this.title == "空之城排行榜" || this.title == "马戏团排行榜"){
                // Ranking titles also draw frames 3, 0 and 2 of labelSprites along y 30.
                Squirrel.gameScreen.labelSprites.paintFrame(g, 3, 35, 30);
                Squirrel.gameScreen.labelSprites.paintFrame(g, 0, 65, 30);
                Squirrel.gameScreen.labelSprites.paintFrame(g, 2, 95, 30);
            }
            // Lines are rebuilt and counted on every paint; keyPressed uses the last lineCount to
            // limit scrolling down.
            for(int x = 0; x < this.textLength; x++) {
                charsOnLine++;

                if((charsOnLine == lineChars) ||
                this.text.substring(x, x + 1).equals(wrapMarker) ||
                (x == this.textLength - 1)) {

                    // At the last character, k includes that character in the line unless it is a
                    // wrap marker. Otherwise the character at x is left out of this segment.
                    int k = (x == this.textLength - 1 && !this.text.substring(x, x + 1).equals(wrapMarker)) ? this.textLength : x;

                    // Lines above scrollLine land above textY and are cut off by the clip; each
                    // line takes lineHeight plus 5 pixels.
                    g.drawString(this.text.substring(segStart, k), this.textX + lineX,this.textY + ((this.lineCount - this.scrollLine) * (this.lineHeight + 5)), Graphics.TOP | Graphics.LEFT);

                    // A marker is not drawn; the next line starts after it, indented.
                    if(this.text.substring(x, x + 1).equals(wrapMarker)) {
                        segStart = k + 1;
                        lineX = this.charWidth;
                        charsOnLine = 0;
                    }
                    else {
                        // After a length break, the character at x opens the next line unindented.
                        // So the first line holds lineChars - 1 characters and later ones
                        // lineChars: with lineChars 3, "abcdefg" draws "ab", "cde", "fg".
                        segStart = k;
                        lineX = 0;
                        charsOnLine = 0;
                    }
                    this.lineCount++;
                }
            }
            g.setClip(0, 0, this.width, this.height);
            break;
        }
            
    }

    protected final void keyPressed(int keyCode) {
        int gameAction = this.getGameAction(keyCode);
        
        switch(this.mode){
        case 0:
            switch(gameAction) {
                case Canvas.UP:
                    this.selected--;
                    // Moving up from the first item wraps to the last and scrolls so it is the
                    // bottom visible row, starting at 0 when the list is short.
                    if(this.selected < 0){
                        this.selected = this.items.length-1;
                        this.scrollEnd = this.items.length-1;
                        this.scrollStart = scrollEnd - visibleRows + 1;
                        if(scrollStart < 0){
                            scrollStart = 0;
                        }
                    }else{
                        if(this.selected < this.scrollStart){
                            this.scrollStart--;
                            this.scrollEnd--;
                        }
                    }
                    break;
                case Canvas.DOWN:
                    this.selected++;
                    // Moving down past the last item wraps to the top and resets the window.
                    if(this.selected >= this.items.length){
                        this.selected = 0;
                        scrollStart = 0;
                        scrollEnd = scrollStart + visibleRows - 1;
                    }
                    else{
                        if(this.selected > this.scrollEnd){
                            this.scrollStart++;
                            this.scrollEnd++;
                        }
                    }
                    break;
            }
            // Reports the selection as it stands after any movement from this same key.
            if(keyCode == this.selectKey || gameAction == Canvas.FIRE) {
                this.listener.onMenuCommand(this.selected, this.items[this.selected]);
            }
            if(keyCode == this.backKey) {
                this.back();
            }
            break;
        case 1:
            // In text mode the select key leaves for the previous screen, while the back key only
            // returns to the menu list.
            if(keyCode == this.selectKey) {
                this.mode = 0;
                this.back();
                break;
            }
            if(keyCode == this.backKey) {
                this.mode = 0;
                break;
            }
            if(gameAction == Canvas.UP && this.scrollLine > 0) {
                this.scrollLine--;
            }
            // Scrolling down stops once the last page is full: 12 lines with 8 per page allow
            // scrollLine up to 4.
            if(gameAction == Canvas.DOWN && this.scrollLine < this.lineCount - this.linesPerPage) {
                this.scrollLine++;
            }
            break;
        }
        repaint();
    }

    // 显示画面
    public final void show() {
        Display.getDisplay(this.midlet).setCurrent(this);
    }
    
    // 返回上一个窗口
    public final void back() {
        // With no listener, back does nothing and the menu stays shown.
        if(this.listener != null){
            this.listener.onMenuCommand(-1, null);
            Display.getDisplay(this.midlet).setCurrent(previous);
        }
    }
    
    public final void showText(String title, String text) {
        this.title = title;
        this.text = text;
        // Characters per line, counted in two-character widths of textWidth.
        this.charsPerLine = this.textWidth / this.charWidth;
        this.textLength = this.text.length();
        // Each line takes lineHeight + 5 pixels: textHeight 168 with lineHeight 14 fits 168 / 19 =
        // 8 lines.
        this.linesPerPage = this.textHeight / (this.lineHeight + 5);
        this.scrollLine = 0;
        this.mode = 1;
        this.repaint();
    }
}
