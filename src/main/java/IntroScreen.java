/*
 * Draws an intro screen whose content depends on a numeric state, which is kept on a Sprite2
 * subclass that starts hidden. showTitle makes it visible and selects the title page. In paint,
 * state 1 clears the screen to black and draws a centred title and prompt. State 2 draws five
 * white story lines for game levels 1 to 3 and zeroes the game's timer. State 3 only blanks the
 * screen, and tick does nothing.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class IntroScreen extends Sprite2
{
	/**
	 * The starting value 6 matches no branch in paint, so nothing is drawn until the state
	 * changes.
	 */
	int state = 6;
	GameCanvas2 game;

	public IntroScreen(GameCanvas2 canvas)
	{
		game = canvas;

		visible = false;
	}

	public final void showTitle()
	{
		visible = true;
		state = 1;
	}

	public final void tick( int dt, int keys )
	{

	}

	public final void paint( Graphics g )
	{
		if ( state == 2 )
		{
			// This runs on every paint while the story shows, so timerTicks stays at zero for as
			// long as state is 2.
			game.timerTicks = 0;

			// Levels 2 and 3 use y as a line counter, while level 1 writes the same y values as
			// literals; a level outside 1 to 3 draws no text.
			int y = 0;

			g.setColor( 0xffffff );

			// Five lines in the small bold system font, starting at y 85 in 12-pixel steps.
			if ( game.level == 1 )
			{
				g.setFont( Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL ) );
				g.drawString( "12间谍奇袭行动，特工鼠", 16, 85, Graphics.TOP | Graphics.LEFT );
				g.drawString( "小安肩负国家使命，凭", 16, 97, Graphics.TOP | Graphics.LEFT );
				g.drawString( "借过人的胆识和机智,", 16, 109, Graphics.TOP | Graphics.LEFT );
				g.drawString( "它单人奇袭动物园,挑", 16, 121, Graphics.TOP | Graphics.LEFT );
				g.drawString( "战无敌大猩猩......", 16, 133, Graphics.TOP | Graphics.LEFT );
			}

			if ( game.level == 2 )
			{
				g.setFont( Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL ) );
				g.drawString( "我们的特工鼠小安在", 16, 85 + 12 * y++, Graphics.TOP | Graphics.LEFT );
				g.drawString( "上次行动中，取得了胜", 16, 85 + 12 * y++, Graphics.TOP | Graphics.LEFT );
				g.drawString( "利,却又掉入了老鼠头", 16, 85 + 12 * y++, Graphics.TOP | Graphics.LEFT );
				g.drawString( "目阿龙事先设计好的包", 16, 85 + 12 * y++, Graphics.TOP | Graphics.LEFT );
				g.drawString( "围,它能成功脱出吗?..", 16, 85 + 12 * y++, Graphics.TOP | Graphics.LEFT );
			}

			if ( game.level == 3 )
			{
				g.setFont( Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL ) );
				g.drawString( "小安住的街头最近来了", 16, 85 + 12 * y++, Graphics.TOP | Graphics.LEFT );
				g.drawString( "一只可恶的流浪猫对小", 16, 85 + 12 * y++, Graphics.TOP | Graphics.LEFT );
				g.drawString( "安一直觊觎已久。这次", 16, 85 + 12 * y++, Graphics.TOP | Graphics.LEFT );
				g.drawString( "猫猫借食物不够的借口", 16, 85 + 12 * y++, Graphics.TOP | Graphics.LEFT );
				// The last line uses y without incrementing it: y is 4 here, giving 85 + 48 = 133,
				// the same as level 1's last line.
				g.drawString( "对小安发动了攻击……", 16, 85 + 12 * y, Graphics.TOP | Graphics.LEFT );
			}
		}
		else if ( state == 1 )
		{
			g.setColor( 0 );
			// State 2 never clears, so its text lands on whatever the Graphics already holds.
			g.fillRect( 0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight );
			g.setColor( 0xffffff );

			g.setFont( Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM ) );
			g.drawString( "魔幻世界大冒险II", GameCanvas2.screenWidth / 2, 35, Graphics.TOP | Graphics.HCENTER );

			// "press any key" text
			g.setFont( Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL ) );
			// Anchored by its top edge, the prompt sits 20 pixels above the bottom of the screen.
			g.drawString( "按任意键进入游戏", GameCanvas2.screenWidth / 2, GameCanvas2.screenHeight - 20, Graphics.TOP | Graphics.HCENTER );
		}
		else if ( state == 3 )
		{
			g.setColor( 0 );
			g.fillRect( 0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight );
			g.setColor( 0xffffff );
		}
	}
}
