import javax.microedition.lcdui.Graphics;

public final class WalkingEnemy extends Enemy1
{
	private static final int[][] hitBoxes = { { 0, 0, 12, 12 } };
	private static final int[] healths =        { 400,600,800 };
	private static final int[] damages =        { 10, 20, 30};
	
	public final void paint( Graphics g )
	{
		view.paint( g, x, y );
	}
	
	public WalkingEnemy( GameCanvas2 canvas, int x, int y )
	{
		screen = canvas;

		this.x = x;
		this.y = y;
		// positions are kept in 8-bit fixed point
		posXFixed = x << 8;
		posYFixed = y << 8;

		speedX = -600;
		speedY = 600;
		// difficulty indexes both arrays, so it must be 0, 1 or 2.
		health = healths[screen.difficulty];
		damage = damages[screen.difficulty];

		setImage(ImageCache.loadImage( "enemy3" ), 4, 2 );
		setAnchor(Graphics.BOTTOM | Graphics.HCENTER);
		
		setCustomBounds( hitBoxes );
	}

	public final void advance( int type )
	{
		// Left-moving uses types 0 to 3 and right-moving uses 4 to 7.
		if ( speedX < 0 ) setFrame( type ); else setFrame( type + 4 );
	}

	public final void update()
	{
		int colX;
		int colY;

		tick++;

		if ( !dead )
		{
			// Walks right for 25 updates, then left for 25; the second test is always true.
			if ( (tick % 50) < 25 )
			{
				speedX = 800;
			}
			else if ( (tick % 50) < 50 )
			{
				speedX = -800;
			}
			if ( !chasing && stunTimer == 0 )
			{
				if ( (tick % 4) == 0 )
				{
					advance( 0 );
				}
				else if ( (tick % 4) == 1 )
				{
					advance( 1 );
				}
				else if ( (tick % 4) == 2 )
				{
					advance( 2 );
				}
				else if ( (tick % 4) == 3 )
				{
					advance( 3 );
				}
			}
		}
		
		// Rebuilt from x with the fraction kept, so 800 moves 3.125 pixels either way: from x 10,
		// adding 800 gives 3360 and x 13, and subtracting 800 from that gives x 10 again.
		posXFixed = (x << 8) + (posXFixed & 255);

		if ( speedX < 0 )
		{
			colX = findTileIndexOffset( screen.tileMap, 1, 0, -1);
			System.out.println("left collidesIndex11 "+colX);
			if ( colX == -1 )
			{
				posXFixed += speedX;
				x = posXFixed >> 8;
				// Take the step, then undo it if the left probe reports a tile.
				colY = findTileIndexOffset( screen.tileMap, 1, 0, -1);
				if ( colY != -1 )
				{
					posXFixed -= speedX;
					x = posXFixed >> 8;
					
				}
			}
			else
			{
				speedX = -speedX;
			}
		}
		else
		{
			colX = findTileIndexOffset( screen.tileMap, 2, 0, -1);
			System.out.println("right collidesIndex11 "+colX);
			if ( colX == -1 )
			{
				posXFixed += speedX;
				x = posXFixed >> 8;
				colY = findTileIndexOffset( screen.tileMap, 2, 0, -1);
				if ( colY != -1 )
				{
					posXFixed -= speedX;
					x = posXFixed >> 8;
					
				}
			}
			else
			{
				speedX = -speedX;
			}
		}

		if ( dead )
		{
			// A dead enemy falls by speedY each update, which is 600/256, about 2 pixels.
			posYFixed = y << 8;
			posYFixed += speedY;
			y = posYFixed >> 8;
			
		}
	}
}
