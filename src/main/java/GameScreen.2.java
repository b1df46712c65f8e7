import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Canvas that loads every sprite pool once, then runs the menu and game loop on the thread stored
 * in gameThread. The loop runs only while that field still refers to the running thread.
 */
public final class GameScreen extends GameCanvas implements Runnable
{
	// game objects
	private SpaceFalconCommander commander;
	private Graphics             graphics;
	private Thread               gameThread;

	// screen properties
	private int                  screenWidth, screenHeight;

	// used to calculate frames per second
	private int                  frameCount = 0;
	private long                 lastFpsTime = 0;

	// game state
	public byte                  gameState = 0;
	private long                 gameStateTime;
	private int                  gameTime;

	// sprites and font
	private AnimatedSprite       splashSprite;
	private AnimatedSprite       infoBarSprite;
	private AnimatedSprite       infoBarIconsSprite;
	private AnimatedSprite       hudSprite;
	private AnimatedSprite       infoBarDotSprite;
	private AnimatedSprite       bgSprite;
	private BitmapFont           bmpFont;

	// projectile pools, named by the type passed to their entities
	private EntityList           projectileList;
	private EntityList           shotsType1;
	private EntityList           shotsType2;
	private EntityList           shotsType3;
	private EntityList           shotsType4;
	private EntityList           shotsType5;
	private EntityList           shotsType6;
	private EntityList           shotsType7;
	private EntityList           shotsType8;
	private EntityList           shotsType9;
	private EntityList           shotsType10;
	private EntityList           shotsType11;
	private EntityList           shotsType12;
	private EntityList           shotsType13;

	// enemy pools
	private EntityList           enemiesType0;
	private EntityList           enemiesType1;
	private EntityList           enemiesType2;
	private EntityList           enemiesType3;
	private EntityList           enemiesType4;
	private EntityList           enemiesType5;
	private EntityList           enemiesType6;
	private EntityList           enemiesType7;
	private EntityList           enemiesType8;
	private EntityList           enemiesType9;
	private EntityList           enemiesType10;
	private EntityList           enemiesType11;
	private EntityList           enemiesType12;
	private EntityList           enemiesType13;
	private EntityList           enemiesType14;
	private EntityList           bosses;

	// effects
	private EntityList           projectileBurstList;
	private EntityList           bulletsType1;

	// power-up pools
	private EntityList           powerUpsType2;
	private EntityList           powerUpsType3;
	private EntityList           powerUpsType4;
	private EntityList           powerUpsType5;
	private EntityList           powerUpsType6;
	private EntityList           powerUpsType1;
	private EntityList           powerUpsType7;
	private EntityList           powerUpsType8;
	private EntityList           powerUpsType9;
	private EntityList           powerUpsType11;

	private LaserShip            falcon;
	private AnimatedSprite       shield;

	// player info
	private boolean              gameOver;
	public boolean               isBoss;
	private int                  level;

	private HighScoreClient      hsClient;

	private AnimatedSprite       menuBgSprite;
	public String                status;
	private byte                 menuMode;
	private byte                 anotherAnimationCounter;
	private long                 anotherAnimationStartTime;
	private byte                 selectedItem;
	private byte                 requestType;
	private boolean              optionsChangeKey;
	private byte                 playerCount;
	private String[]             isPlaying = new String[10];
	private String[]             theirTopScore = new String[10];

	private byte                 loadingTick = 0;
	private Image                fgImage;
	private boolean              didSetupOnce = false;

	public final void run()
	{
		// Loading happens only on the first run. The flag is set only after every pool is built
		// and commander.loadAllData() returns, so an exception before that leaves it false and the
		// next run loads again.
		if (!didSetupOnce)
		{
			loadingTick = 0;

			// show preloader screen
			updateScreenSize();
			renderFrame();

			// Each asset group has its own try block. A missing image prints a message and leaves
			// that group's fields null, while the later groups still load.
			try
			{
				// load splash
				Animation ah = new Animation(1);
				Image _gbg = Image.createImage("/splash.png");
				ah.addFrame(Animation.splitImage(_gbg, 0, 0, 1, 1, _gbg.getWidth(), _gbg.getHeight()), 0);
				splashSprite = new AnimatedSprite(ah, 0);
			}
			catch(IOException __e)
			{
				System.out.println("unable to load image");
			}

			try
			{
				// load foreground image
				this.fgImage = Image.createImage("/rtg.png");
			}
			catch(IOException __e)
			{
				System.out.println("unable to load image");
			}

			// show preloader screen
			loadingTick = 1;
			updateScreenSize();
			renderFrame();

			// show splash for 1.5 seconds
			try
			{
				// Object.wait needs the monitor of this. An interrupt only ends the splash early
				// and is otherwise ignored.
				synchronized(this)
				{
					wait(1500);
				}
			}
			catch (InterruptedException __e)
			{
			}

			// show preloader screen
			loadingTick = 2;
			renderFrame();

			// empty splash image
			this.fgImage = null;

			// loading start time
			long _st = System.currentTimeMillis();

			// refresh screen size
			updateScreenSize();

			// create background
			try
			{
				// load background
				Animation anim = new Animation(1);

				Image bgImage = Image.createImage("/mmbg.png");
				anim.addFrame(Animation.splitImage(bgImage, 0, 0, 1, 1, bgImage.getWidth(), bgImage.getHeight()), 0);

				menuBgSprite = new AnimatedSprite(anim, 0);
			}
			catch(IOException ioe)
			{
				System.out.println("unable to load image");
			}

			// load info bar and star images
			try {
				Animation anim = new Animation(1);

				Image infoBarImage = Image.createImage("/infobar.png");
				anim.addFrame(Animation.splitImage(infoBarImage, 0, 0, 1, 1, 15, 15), 0);

				infoBarSprite = new AnimatedSprite(anim, 0);

				Animation a = new Animation(1);
				a.addFrame(Animation.splitImage(infoBarImage, 15, 0, 4, 1, 12, 14), 0);

				infoBarIconsSprite = new AnimatedSprite(a, 0);

				Animation b = new Animation(1);
				b.addFrame(Animation.splitImage(infoBarImage, 0, 15, 1, 1, 53, 7), 0);

				hudSprite = new AnimatedSprite(b, 0);

				Animation c = new Animation(1);
				c.addFrame(Animation.splitImage(infoBarImage, 53, 15, 2, 1, 4, 4), 0);

				infoBarDotSprite = new AnimatedSprite(c, 0);
				
				Animation d = new Animation(1);
				Image starsImage = Image.createImage("/stars.png");
				Object starFrame = null;
				d.addFrame(Animation.splitImage(starsImage, 0, 0, 4, 2, 3, 3), 0);

				bgSprite = new AnimatedSprite(d, 0);
			}
			catch(IOException ioe)
			{
				System.out.println("unable to load image");
			}

			// create player
			try
			{
				Animation a = new Animation(2);
				Image playerImage = Image.createImage("/player.png");
				a.addFrame(Animation.splitImage(playerImage, 0, 0, 3, 1, 32, 24), 0);
				a.addFrame(Animation.splitImage(playerImage, 96, 0, 2, 1, 9, 22), 0);

				falcon = new LaserShip();
				falcon.loadImages(a);

				Animation shieldAnimation = new Animation(1);
				Image shieldImage = Image.createImage("/shield.png");
				Object shieldFrame = null;
				shieldAnimation.addFrame(Animation.splitImage(shieldImage, 0, 0, 2, 1, 48, 48), 100);
				shield = new AnimatedSprite(shieldAnimation, 0);
			}
			catch(IOException ioe)
			{
				System.out.println("unable to load image");
			}

			// create ammunition
			try
			{
				Image bulletsImage = Image.createImage("/bullets.png");

				Animation animation3 = new Animation(1);
				animation3.addFrame(Animation.splitImage(bulletsImage, 0, 0, 1, 1, 8, 8), 0);
				
				Bullet2[] actors = new Bullet2[20];
				for (int i=0; i<actors.length; i++)
				{
					// Each Bullet2, Bullet, Actor and Effect gets a type byte that matches the
					// number in its pool's field name. For example, shotsType7 holds
					// Bullet2((byte)7) and powerUpsType11 holds Effect((byte)11). The exceptions
					// are projectileList, which uses type 0, and bosses, which use types 15 to 18.
					// Keep the byte and the field in step when adding a pool.
					actors[i] = new Bullet2((byte)0);
					actors[i].loadImages(animation3);
				}
				// Pool sizes are fixed here, with 20 plain projectiles. Nothing in this method
				// grows a pool later.
				projectileList = new EntityList(actors);

				Bullet2[] actors2 = new Bullet2[15];
				int aX = 0;
				Animation animation4 = new Animation(8);

				// These eight 16x16 cells come from the same bullets sheet as the smaller shots,
				// so their offsets must stay clear of the 8x8 and 8x16 cells used above and below.
				Image[] _bip1 = Animation.splitImage(bulletsImage, 80, 16, 1, 1, 16, 16);
				Image[] _bip2 = Animation.splitImage(bulletsImage, 94, 16, 1, 1, 16, 16);
				Image[] _bip3 = Animation.splitImage(bulletsImage, 0, 32, 1, 1, 16, 16);
				Image[] _bip4 = Animation.splitImage(bulletsImage, 16, 32, 1, 1, 16, 16);
				Image[] _bip5 = Animation.splitImage(bulletsImage, 32, 32, 1, 1, 16, 16);
				Image[] _bip6 = Animation.splitImage(bulletsImage, 48, 32, 1, 1, 16, 16);
				Image[] _bip7 = Animation.splitImage(bulletsImage, 64, 32, 1, 1, 16, 16);
				Image[] _bip8 = Animation.splitImage(bulletsImage, 80, 32, 1, 1, 16, 16);

				animation4.addFrame(_bip1, 0);
				animation4.addFrame(_bip2, 0);
				animation4.addFrame(_bip3, 0);
				animation4.addFrame(_bip4, 0);
				animation4.addFrame(_bip5, 0);
				animation4.addFrame(_bip6, 0);
				animation4.addFrame(_bip7, 0);
				animation4.addFrame(_bip8, 0);

				for (int i=0; i<actors2.length; i++)
				{
					actors2[i] = new Bullet2((byte)1);
					actors2[i].loadImages(animation4);
				}
				
				this.shotsType1 = new EntityList(actors2);

				Animation animation5 = new Animation(1);
				animation5.addFrame(Animation.splitImage(bulletsImage, 24, 0, 2, 1, 8, 16), 150);

				Bullet2[] actors3 = new Bullet2[3];
				for (int i=0; i<actors3.length; i++)
				{
					actors3[i] = new Bullet2((byte)2);
					actors3[i].loadImages(animation5);
				}

				this.shotsType2 = new EntityList(actors3);

				Image armorImage = Image.createImage("/electro.png");

				Animation animation6 = new Animation(1);
				animation6.addFrame(Animation.splitImage(armorImage, 0, 0, 1, 2, 154, 25), 150);

				Bullet2[] actors4 = new Bullet2[3];
				for (int i=0; i<actors4.length; i++)
				{
					actors4[i] = new Bullet2((byte)3);
					actors4[i].loadImages(animation6);
				}

				this.shotsType3 = new EntityList(actors4);

				Animation z = new Animation(1);
				z.addFrame(Animation.splitImage(bulletsImage, 0, 8, 1, 1, 8, 8), 0);

				Bullet2[] actors5 = new Bullet2[10];
				for (int i=0; i<actors5.length; i++)
				{
					actors5[i] = new Bullet2((byte)4);
					actors5[i].loadImages(z);
				}

				this.shotsType4 = new EntityList(actors5);

				Animation w = new Animation(1);
				w.addFrame(Animation.splitImage(bulletsImage, 8, 0, 1, 1, 8, 8), 0);

				Bullet2[] actors6 = new Bullet2[10];
				for (int i=0; i<actors6.length; i++)
				{
					actors6[i] = new Bullet2((byte)5);
					actors6[i].loadImages(w);
				}

				this.shotsType5 = new EntityList(actors6);

				Animation v = new Animation(1);
				v.addFrame(Animation.splitImage(bulletsImage, 8, 8, 1, 1, 8, 8), 0);

				Bullet2[] actors7 = new Bullet2[10];
				for (int i=0; i<actors7.length; i++)
				{
					actors7[i] = new Bullet2((byte)6);
					actors7[i].loadImages(v);
				}

				this.shotsType6 = new EntityList(actors7);

				Animation u = new Animation(1);
				u.addFrame(Animation.splitImage(bulletsImage, 16, 0, 1, 1, 8, 8), 0);

				Bullet2[] actors8 = new Bullet2[10];
				for (int i=0; i<actors8.length; i++)
				{
					actors8[i] = new Bullet2((byte)7);
					actors8[i].loadImages(u);
				}

				this.shotsType7 = new EntityList(actors8);

				Animation t = new Animation(1);
				t.addFrame(Animation.splitImage(bulletsImage, 16, 8, 1, 1, 8, 8), 0);

				Bullet2[] actors9 = new Bullet2[10];
				for (int i=0; i<actors9.length; i++)
				{
					actors9[i] = new Bullet2((byte)8);
					actors9[i].loadImages(t);
				}

				this.shotsType8 = new EntityList(actors9);

				Animation s = new Animation(1);
				s.addFrame(Animation.splitImage(bulletsImage, 56, 0, 2, 1, 8, 12), 200);

				Bullet2[] actors10 = new Bullet2[10];
				for (int i=0; i<actors10.length; i++)
				{
					actors10[i] = new Bullet2((byte)9);
					actors10[i].loadImages(s);
				}

				this.shotsType9 = new EntityList(actors10);

				Animation r = new Animation(1);
				r.addFrame(Animation.splitImage(bulletsImage, 72, 0, 2, 1, 8, 12), 200);

				Bullet2[] actors11 = new Bullet2[10];
				for (int i=0; i<actors11.length; i++)
				{
					actors11[i] = new Bullet2((byte)10);
					actors11[i].loadImages(r);
				}

				this.shotsType10 = new EntityList(actors11);

				Animation q = new Animation(1);
				q.addFrame(Animation.splitImage(bulletsImage, 40, 0, 2, 1, 8, 16), 150);

				Bullet2[] actors12 = new Bullet2[5];
				for (int i=0; i<actors12.length; i++)
				{
					actors12[i] = new Bullet2((byte)11);
					actors12[i].loadImages(q);
				}

				this.shotsType11 = new EntityList(actors12);

				Animation animation11 = new Animation(1);
				animation11.addFrame(Animation.splitImage(bulletsImage, 32, 16, 3, 1, 16, 16), 300);

				Bullet[] bullets = new Bullet[15];
				for (int i=0; i<bullets.length; i++)
				{
					bullets[i] = new Bullet((byte)1);
					bullets[i].loadImages(animation11);
				}

				this.bulletsType1 = new EntityList(bullets);
				
				Animation k = new Animation(1);
				k.addFrame(Animation.splitImage(bulletsImage, 0, 16, 2, 1, 16, 16), 200);

				// This enemy pool is built from the bullets sheet, so it sits in the ammunition
				// block and fails together with the shots if that sheet is missing.
				Actor[] kActors = new Actor[2];
				for (int i=0; i<kActors.length; i++)
				{
					kActors[i] = new Actor((byte)1);
					kActors[i].loadImages(k);
				}

				this.enemiesType1 = new EntityList(kActors);
			}
			catch(IOException ioe)
			{
				System.out.println("unable to load image");
			}

			// create power-ups
			try
			{
				Image powerupsImage = Image.createImage("/powerups.png");

				Animation a = new Animation(1);
				a.addFrame(Animation.splitImage(powerupsImage, 0, 0, 1, 3, 22, 22), 400);

				Effect[] effectsA = new Effect[2];
				for (int i=0; i<effectsA.length; i++)
				{
					effectsA[i] = new Effect((byte)2);
					effectsA[i].loadImages(a);
				}

				this.powerUpsType2 = new EntityList(effectsA);

				Animation b = new Animation(1);
				b.addFrame(Animation.splitImage(powerupsImage, 22, 0, 1, 3, 22, 22), 400);

				Effect[] effectsB = new Effect[2];
				for (int i=0; i<effectsB.length; i++)
				{
					effectsB[i] = new Effect((byte)3);
					effectsB[i].loadImages(b);
				}

				this.powerUpsType3 = new EntityList(effectsB);

				Animation c = new Animation(1);
				c.addFrame(Animation.splitImage(powerupsImage, 0, 66, 1, 3, 22, 22), 400);

				Effect[] effectsC = new Effect[2];
				for (int i=0; i<effectsC.length; i++)
				{
					effectsC[i] = new Effect((byte)4);
					effectsC[i].loadImages(c);
				}

				this.powerUpsType4 = new EntityList(effectsC);

				Animation d = new Animation(1);
				d.addFrame(Animation.splitImage(powerupsImage, 22, 66, 1, 3, 22, 22), 400);

				Effect[] effectsD = new Effect[2];
				for (int i=0; i<effectsD.length; i++)
				{
					effectsD[i] = new Effect((byte)5);
					effectsD[i].loadImages(d);
				}

				this.powerUpsType5 = new EntityList(effectsD);

				Animation e = new Animation(1);
				e.addFrame(Animation.splitImage(powerupsImage, 44, 66, 1, 3, 22, 22), 400);

				Effect[] effectsE = new Effect[2];
				for (int i=0; i<effectsE.length; i++)
				{
					effectsE[i] = new Effect((byte)6);
					effectsE[i].loadImages(e);
				}

				this.powerUpsType6 = new EntityList(effectsE);

				Animation f = new Animation(1);
				f.addFrame(Animation.splitImage(powerupsImage, 66, 0, 1, 3, 22, 22), 400);

				Effect[] effectsF = new Effect[2];
				for (int i=0; i<effectsF.length; i++)
				{
					effectsF[i] = new Effect((byte)1);
					effectsF[i].loadImages(f);
				}

				this.powerUpsType1 = new EntityList(effectsF);

				Animation g = new Animation(1);
				g.addFrame(Animation.splitImage(powerupsImage, 66, 66, 1, 3, 22, 22), 400);

				Effect[] effectsG = new Effect[2];
				for (int i=0; i<effectsG.length; i++)
				{
					effectsG[i] = new Effect((byte)7);
					effectsG[i].loadImages(g);
				}

				this.powerUpsType7 = new EntityList(effectsG);

				Animation h = new Animation(1);
				h.addFrame(Animation.splitImage(powerupsImage, 44, 0, 1, 3, 22, 22), 400);

				Effect[] effectsH = new Effect[2];
				for (int i=0; i<effectsH.length; i++)
				{
					effectsH[i] = new Effect((byte)8);
					effectsH[i].loadImages(h);
				}

				this.powerUpsType8 = new EntityList(effectsH);

				Animation i = new Animation(1);
				i.addFrame(Animation.splitImage(powerupsImage, 88, 0, 1, 3, 22, 22), 400);

				Effect[] effectsI = new Effect[2];
				for (int idg=0; idg<effectsI.length; idg++)
				{
					effectsI[idg] = new Effect((byte)9);
					effectsI[idg].loadImages(i);
				}

				this.powerUpsType9 = new EntityList(effectsI);

				Image extraBombImage = Image.createImage("/bonusweapon.png");

				Animation j = new Animation(1);
				j.addFrame(Animation.splitImage(extraBombImage, 0, 0, 2, 1, 32, 32), 200);

				Effect[] effectsJ = new Effect[2];
				for (int idg=0; idg<effectsJ.length; idg++)
				{
					effectsJ[idg] = new Effect((byte)11);
					effectsJ[idg].loadImages(j);
				}

				this.powerUpsType11 = new EntityList(effectsJ);
			}
			catch(IOException ioe)
			{
				System.out.println("unable to load image");
			}

			// creates enemies...
			try
			{
				// create enemy
				Image enemyImage = Image.createImage("/enemy.png");
				Image enemyImage2 = Image.createImage("/miniboss.png");

				Animation u = new Animation(1);
				u.addFrame(Animation.splitImage(enemyImage2, 108, 30, 2, 1, 27, 27), 200);

				Actor[] actors = new Actor[8];
				for (int i=0; i<actors.length; i++)
				{
					actors[i] = new Actor((byte)0);
					actors[i].loadImages(u);
				}

				this.enemiesType0 = new EntityList(actors);

				Animation j = new Animation(1);
				j.addFrame(Animation.splitImage(enemyImage, 112, 66, 1, 1, 38, 22), 0);

				Actor[] actors2 = new Actor[7];
				for (int i=0; i<actors2.length; i++)
				{
					actors2[i] = new Actor((byte)2);
					actors2[i].loadImages(j);
				}

				this.enemiesType2 = new EntityList(actors2);

				Animation k = new Animation(1);
				k.addFrame(Animation.splitImage(enemyImage, 132, 0, 1, 3, 22, 22), 150);

				Actor[] actors3 = new Actor[2];
				for (int i=0; i<actors3.length; i++)
				{
					actors3[i] = new Actor((byte)3);
					actors3[i].loadImages(k);
				}

				this.enemiesType3 = new EntityList(actors3);

				Animation l = new Animation(1);
				l.addFrame(Animation.splitImage(enemyImage, 0, 0, 3, 1, 22, 22), 0);

				Actor[] actors4 = new Actor[15];
				for (int i=0; i<actors4.length; i++)
				{
					actors4[i] = new Actor((byte)4);
					actors4[i].loadImages(l);
				}

				this.enemiesType4 = new EntityList(actors4);

				Animation m = new Animation(1);
				m.addFrame(Animation.splitImage(enemyImage, 66, 0, 3, 1, 22, 22), 0);

				Actor[] actors5 = new Actor[20];
				for (int i=0; i<actors5.length; i++)
				{
					actors5[i] = new Actor((byte)5);
					actors5[i].loadImages(m);
				}

				this.enemiesType5 = new EntityList(actors5);

				Animation n = new Animation(1);
				n.addFrame(Animation.splitImage(enemyImage, 0, 22, 3, 1, 22, 22), 0);

				Actor[] actors6 = new Actor[25];
				for (int i=0; i<actors6.length; i++)
				{
					actors6[i] = new Actor((byte)6);
					actors6[i].loadImages(n);
				}

				this.enemiesType6 = new EntityList(actors6);

				Animation p = new Animation(1);
				p.addFrame(Animation.splitImage(enemyImage, 66, 22, 3, 1, 22, 22), 0);

				Actor[] actors7 = new Actor[10];
				for (int i=0; i<actors7.length; i++)
				{
					actors7[i] = new Actor((byte)7);
					actors7[i].loadImages(p);
				}

				this.enemiesType7 = new EntityList(actors7);

				Animation q = new Animation(1);
				q.addFrame(Animation.splitImage(enemyImage, 0, 44, 1, 1, 22, 22), 0);

				Actor[] actors8 = new Actor[20];
				for (int i=0; i<actors8.length; i++)
				{
					actors8[i] = new Actor((byte)8);
					actors8[i].loadImages(q);
				}

				this.enemiesType8 = new EntityList(actors8);

				Animation o = new Animation(1);
				o.addFrame(Animation.splitImage(enemyImage, 22, 44, 2, 1, 33, 22), 200);

				Actor[] actors9 = new Actor[10];
				for (int i=0; i<actors9.length; i++)
				{
					actors9[i] = new Actor((byte)9);
					actors9[i].loadImages(o);
				}

				this.enemiesType9 = new EntityList(actors9);

				Animation h = new Animation(1);
				h.addFrame(Animation.splitImage(enemyImage, 88, 44, 2, 1, 22, 22), 200);

				Actor[] actors10 = new Actor[20];
				for (int i=0; i<actors10.length; i++)
				{
					actors10[i] = new Actor((byte)10);
					actors10[i].loadImages(h);
				}

				this.enemiesType10 = new EntityList(actors10);

				Animation f0a = new Animation(1);
				f0a.addFrame(Animation.splitImage(enemyImage, 0, 66, 4, 1, 28, 28), 500);

				Actor[] actors11 = new Actor[10];
				for (int i=0; i<actors11.length; i++)
				{
					actors11[i] = new Actor((byte)11);
					actors11[i].loadImages(f0a);
				}

				this.enemiesType11 = new EntityList(actors11);

				Animation f = new Animation(1);
				f.addFrame(Animation.splitImage(enemyImage2, 108, 0, 1, 1, 54, 30), 0);

				Actor[] actors12 = new Actor[2];
				for (int i=0; i<actors12.length; i++)
				{
					actors12[i] = new Actor((byte)12);
					actors12[i].loadImages(f);
				}

				this.enemiesType12 = new EntityList(actors12);

				Animation g = new Animation(1);
				g.addFrame(Animation.splitImage(enemyImage2, 0, 0, 1, 2, 54, 30), 200);

				Actor[] actors13 = new Actor[2];
				for (int i=0; i<actors13.length; i++)
				{
					actors13[i] = new Actor((byte)13);
					actors13[i].loadImages(g);
				}

				this.enemiesType13 = new EntityList(actors13);

				Animation q2 = new Animation(1);
				q2.addFrame(Animation.splitImage(enemyImage2, 54, 0, 1, 2, 54, 30), 300);

				Actor[] actors14 = new Actor[2];
				for (int i=0; i<actors14.length; i++)
				{
					actors14[i] = new Actor((byte)14);
					actors14[i].loadImages(q2);
				}

				this.enemiesType14 = new EntityList(actors14);

				Image bossImage = Image.createImage("/boss.png");
				// The four boss actors fill fixed slots 0 to 3 with types 15 to 18. The first
				// three are 80x50 cells stacked at y 0, 50 and 100 of the boss sheet.
				Actor[] actors11b = new Actor[4];

				Animation bossAnimation = new Animation(1);
				bossAnimation.addFrame(Animation.splitImage(bossImage, 0, 0, 1, 1, 80, 50), 0);
				actors11b[0] = new Actor((byte)15);
				actors11b[0].loadImages(bossAnimation);

				Animation bossAnimation2 = new Animation(1);
				bossAnimation2.addFrame(Animation.splitImage(bossImage, 0, 50, 1, 1, 80, 50), 0);
				actors11b[1] = new Actor((byte)16);
				actors11b[1].loadImages(bossAnimation2);

				Animation bossAnimation3 = new Animation(1);
				bossAnimation3.addFrame(Animation.splitImage(bossImage, 0, 100, 1, 1, 80, 50), 0);
				actors11b[2] = new Actor((byte)17);
				actors11b[2].loadImages(bossAnimation3);

				Animation bossAnimation4 = new Animation(1);
				Image[] _bip1 = Animation.splitImage(bossImage, 80, 48, 1, 1, 48, 48);
				Image[] _bip2 = Animation.splitImage(bossImage, 80, 0, 1, 1, 56, 48);
				Image[] _bip3 = Animation.splitImage(bossImage, 80, 122, 1, 1, 56, 48);

				bossAnimation4.addFrame(_bip1, 0);
				bossAnimation4.addFrame(_bip2, 0);
				bossAnimation4.addFrame(_bip3, 0);
				actors11b[3] = new Actor((byte)18);
				actors11b[3].loadImages(bossAnimation4);

				this.bosses = new EntityList(actors11b);

				Animation bossAnimation5 = new Animation(1);
				bossAnimation5.addFrame(Animation.splitImage(bossImage, 80, 96, 4, 1, 10, 10), 0);

				Bullet2[] actors15 = new Bullet2[20];
				for (int i=0; i<actors15.length; i++)
				{
					actors15[i] = new Bullet2((byte)12);
					actors15[i].loadImages(bossAnimation5);
				}

				this.shotsType12 = new EntityList(actors15);

				Animation bossAnimation6 = new Animation(1);
				bossAnimation6.addFrame(Animation.splitImage(bossImage, 80, 106, 2, 1, 10, 16), 150);

				Bullet2[] actors16 = new Bullet2[2];
				for (int i=0; i<actors16.length; i++)
				{
					actors16[i] = new Bullet2((byte)13);
					actors16[i].loadImages(bossAnimation6);
				}

				this.shotsType13 = new EntityList(actors16);
			}
			catch(IOException ioe)
			{
				System.out.println("unable to load image");
			}

			// create fx stuff
			try
			{
				// create explosion
				Image explosionImage = Image.createImage("/explosion.png");
				Animation anim = new Animation(1);
				anim.addFrame(Animation.splitImage(explosionImage, 0, 0, 3, 3, 54, 54), 300);
				Bullet[] explosions = new Bullet[10];
				for (int i=0; i<explosions.length; i++)
				{
					explosions[i] = new Bullet((byte)0);
					explosions[i].loadImages(anim);
				}

				this.projectileBurstList = new EntityList(explosions);
				
			}
			catch(IOException ioe)
			{
				System.out.println("unable to load image");
			}


			// init game
			commander.loadAllData();

			didSetupOnce = true;

			// keep the loading screen up for at least 2 seconds
			long _ce = System.currentTimeMillis();
			// Example: if loading took 600 ms, the thread waits the remaining 1400 ms. If loading
			// took 2000 ms or more, it does not wait at all.
			if (_ce - _st < 2000)
			{
				try
				{
					synchronized(this)
					{
						wait(2000 - (_ce - _st));
					}
				}
				catch (InterruptedException __e)
				{
				}
			}

			// show menu!
			enterMode((byte) 9);
		}

		// game loop starts here
		Thread _oc = Thread.currentThread();
		// Assigning another thread, or null, to gameThread ends this loop at the next iteration.
		while(_oc == gameThread)
		{
			// frame start time
			long _gl = System.currentTimeMillis();
			// The screen size is read again every frame, so any size change is picked up before
			// drawing.
			updateScreenSize();

			// nothing is updated or drawn in state 0
			if (gameState != 0)
			{
				// level transition handling...
				switch(gameState)
				{
					// States 4, 5 and 6 are timed transitions measured from gameStateTime. A
					// `continue` here starts the next iteration straight away, skipping both the
					// drawing and the frame wait for that pass.
					case 4:
						// wait 3 seconds before showing bonus animation
						if (gameTime - gameStateTime > 3000)
						{
							gameStateTime = gameTime;
							// A level of -999 sends the transition to the demo screen (state 6)
							// instead of the bonus screen (state 5).
							if (level == -999)
							{
								// go to demo animation after 3 seconds
								gameState = 6;
							}
							else
							{
								// show bonus animation after 3 seconds
								gameState = 5;
							}
							continue;
						}
						break;
					// After 6 seconds this case calls into commander but does not change gameState
					// itself.
					case 5:
						// leave the bonus screen after 6 seconds
						if (gameTime - gameStateTime > 6000)
						{
							commander.playMusic();

							if (gameOver)
							{
								commander.refreshScreen();
							}
							else
							{
								commander.updateMenu();
							}
							continue;
						}
						break;
					case 6:
						// wait 15 seconds before showing bonus animation
						if (gameTime - gameStateTime > 15000)
						{
							gameStateTime = gameTime;
							gameState = 5;
							continue;
						}
						break;
				}

				// State 2 is the menu. menuMode chooses which screen is drawn, and it is polled
				// here every frame.
				if (gameState == 2)
				{
					// check for a finished high score request
					if (this.menuMode == 1 && hsClient.isFinished())
					{
						hsClient.processResult();
						if (!hsClient.succeeded)
						{
							// Appends to whatever status text is already shown, so the earlier
							// message stays in front of "FAILED!".
							this.status += "FAILED!";
						}
						else if (this.requestType != 1)
						{
							playerCount = 0;
							// theirTopScore and isPlaying are parallel arrays of 10 entries, so
							// copying stops at 10 even if the server list is longer. Entries past
							// playerCount keep their old values.
							for (int i=0; i<hsClient.scoreList.names.length; i++)
							{
								theirTopScore[playerCount] = Integer.toString(hsClient.scoreList.scores[i]);
								isPlaying[playerCount++] = hsClient.scoreList.names[i];
								if (playerCount == 10)
								{
									break;
								}
							}
							// With an empty list the screen stays on mode 1 and only the status
							// text changes.
							if (playerCount > 0)
							{
								status = "You can submit your high scores or get the World TOP 10 scores";
								enterMode((byte) 6);
							}
							else
							{
								status = "No high scores";
							}
						}
					}

					// clear the screen for every mode but the main menu
					if (menuMode != 0)
					{
						graphics.setColor(0x000000);
						graphics.fillRect(0,0, screenWidth, screenHeight);
					}

					graphics.setColor(0xffffff);
					switch(this.menuMode)
					{
						case 6:
							drawHighScores();
							break;
						case 0:
							drawMenu();
							break;
						case 4:
							drawNewHighScore();
							break;
						case 8:
							drawEnableMusicPrompt();
							break;
						case 9:
							drawAbout();
							break;
						case 3:
							{
								// Centres the title. For example, a width of 176 and a text width
								// of 30 give x = 73.
								int ay = (this.getWidth() - bmpFont.measureWidth("HELP")) / 2;
								bmpFont.drawString(graphics, "HELP", ay, 3);

								graphics.setColor(115, 113, 115);
								graphics.drawLine(0, 14, getWidth(), 14);

								int _ptr1 = this.getWidth();

								String s = "Use your weapons to survive the alien ships invasion. Use joystick or ";
								s += (keyName(commander.keyLeft)) + ", " + (keyName(commander.keyRight)) + ", " + (keyName(commander.keyUp)) + " and " + (keyName(commander.keyDown)) + " to move your ship. ";
								s += "Use joystick button or " + (keyName(commander.keyFire)) + " to use the primary weapon, ";
								s += (keyName(commander.key1)) + " or " + (keyName(commander.key3)) + " to use the alternate weapon, ";
								s += (keyName(commander.key7)) + " or " + (keyName(commander.key9)) + " to use the special weapon when available. Press 0 to exit menus.";

								bmpFont.drawWrapped(graphics, s, 5, 22, this.getWidth() - 5);
							}
							break;
						case 2:
							{
								int ct, _yj, ay = (this.getWidth() - bmpFont.measureWidth("OPTIONS")) / 2;
								bmpFont.drawString(graphics, "OPTIONS", ay, 3);

								graphics.setColor(115, 113, 115);
								graphics.drawLine(0, 14, getWidth(), 14);

								// draw keys; 99999 marks an unassigned key
								ct = (getWidth() / 2) + 10;
								_yj = 24;
								bmpFont.drawStringRight(graphics, "AUTO FIRE =", ct, _yj);
								if (commander.soundOn)
								{
									bmpFont.drawString(graphics, "ON", ct + 9, _yj);
								}
								else
								{
									bmpFont.drawString(graphics, "OFF", ct + 9, _yj);
								}

								_yj = 34;
								bmpFont.drawStringRight(graphics, "SOUNDS =", ct, _yj);
								if (commander.musicOn)
								{
									bmpFont.drawString(graphics, "ON", ct + 9, _yj);
								}
								else
								{
									bmpFont.drawString(graphics, "OFF", ct + 9, _yj);
								}

								_yj = 44;
								bmpFont.drawStringRight(graphics, "MOVE LEFT =", ct, _yj);
								if (commander.keyLeft == 99999)
								{
									bmpFont.drawString(graphics, "???", ct + 9, _yj);
								}
								else
								{
									bmpFont.drawString(graphics, keyName(commander.keyLeft), ct + 9, _yj);
								}

								_yj = 54;
								bmpFont.drawStringRight(graphics, "MOVE RIGHT =", ct, _yj);
								if (commander.keyRight == 99999)
								{
									bmpFont.drawString(graphics, "???", ct + 9, _yj);
								}
								else
								{
									bmpFont.drawString(graphics, keyName(commander.keyRight), ct + 9, _yj);
								}

								_yj = 64;
								bmpFont.drawStringRight(graphics, "MOVE UP =", ct, _yj);
								if (commander.keyUp == 99999)
								{
									bmpFont.drawString(graphics, "???", ct + 9, _yj);
								}
								else
								{
									bmpFont.drawString(graphics, keyName(commander.keyUp), ct + 9, _yj);
								}

								_yj = 74;
								bmpFont.drawStringRight(graphics, "MOVE DOWN =", ct, _yj);
								if (commander.keyDown == 99999)
								{
									bmpFont.drawString(graphics, "???", ct + 9, _yj);
								}
								else
								{
									bmpFont.drawString(graphics, keyName(commander.keyDown), ct + 9, _yj);
								}

								_yj = 84;
								bmpFont.drawStringRight(graphics, "PRIMARY FIRE =", ct, _yj);
								if (commander.keyFire == 99999)
								{
									bmpFont.drawString(graphics, "???", ct + 9, _yj);
								}
								else
								{
									bmpFont.drawString(graphics, keyName(commander.keyFire), ct + 9, _yj);
								}

								_yj = 94;
								bmpFont.drawStringRight(graphics, "ALTERNATE FIRE =", ct, _yj);
								String nc = (commander.key1 == 99999) ? "???" : keyName(commander.key1);
								nc = nc + " or ";
								nc = (commander.key3 == 99999) ? nc + "???": nc + keyName(commander.key3);
								bmpFont.drawString(graphics, nc, ct + 9, _yj);

								_yj = 104;
								bmpFont.drawStringRight(graphics, "SPECIAL FIRE =", ct, _yj);
								nc = (commander.key7 == 99999) ? "???" : keyName(commander.key7);
								nc = nc + " or ";
								nc = (commander.key9 == 99999) ? nc + "???": nc + keyName(commander.key9);
								bmpFont.drawString(graphics, nc, ct + 9, _yj);

								_yj = 114;
								bmpFont.drawStringRight(graphics, "EXIT TO MENU =", ct, _yj);
								bmpFont.drawString(graphics, "0", ct + 9, _yj);

								graphics.drawLine(0, 129, getWidth(), 129);

								String kS = null;
								kS = "Use joystick or 2 and 8 to move cursor up or down. Press joystick button or 5 to select new key. Press 0 to exit menus.";
								bmpFont.drawWrapped(graphics, kS, 5, 137, this.getWidth() - 5);

								// The blink counter steps once more than 300 ms have passed, and
								// the cursor shows on even counts, giving an on/off period of
								// about 600 ms. The byte wraps from 127 to -128, but -128 % 2 is
								// still 0, so the toggling keeps going.
								if (300 < System.currentTimeMillis() - this.anotherAnimationStartTime)
								{
									anotherAnimationCounter++;
									anotherAnimationStartTime = System.currentTimeMillis();
								}

								if (anotherAnimationCounter % 2 == 0)
								{
									bmpFont.drawCursor(graphics, ct + 1, 24 + (10 * selectedItem));
								}

								// The key-capture box is drawn last so it covers the option rows.
								// Its "PRESS A KEY" text blinks with the same counter as the
								// cursor.
								if (this.optionsChangeKey)
								{
									graphics.setColor(21,28,50);
									graphics.fillRoundRect(30, 55, this.getWidth() - 60, 30, 5,5);

									graphics.setColor(60,75,136);
									graphics.drawRoundRect(30, 55, this.getWidth() - 60, 30, 5,5);

									if (anotherAnimationCounter % 2 == 0)
									{
										int ay1 = (this.getWidth() - bmpFont.measureWidth("PRESS A KEY")) / 2;
										bmpFont.drawString(graphics, "PRESS A KEY", ay1, 65);
									}
								}
							}
							break;
						case 1:
							{
								int ct, ay = (this.getWidth() - bmpFont.measureWidth("HIGH SCORE")) / 2;
								bmpFont.drawString(graphics, "HIGH SCORE", ay, 3);

								graphics.setColor(115, 113, 115);
								graphics.drawLine(0, 14, getWidth(), 14);
								graphics.drawLine(0, 44, getWidth(), 44);

								String s = null;
								s = "High Score ";
								s += commander.kills;

								int ax = (this.getWidth() - bmpFont.measureWidth(s)) / 2;
								bmpFont.drawString(graphics, s, ax, 25);

								bmpFont.drawString(graphics, "Exit To Main Menu", 20, 60);
								bmpFont.drawString(graphics, "Submit High Score", 20, 72);
								bmpFont.drawString(graphics, "Get TOP 10 Scores", 20, 84);

								graphics.drawLine(0, 106, getWidth(), 106);

								if (300 < System.currentTimeMillis() - this.anotherAnimationStartTime)
								{
									anotherAnimationCounter++;
									anotherAnimationStartTime = System.currentTimeMillis();
								}

								if (anotherAnimationCounter % 2 == 0)
								{
									// The cursor y matches the three entries at 60, 72 and 84, so
									// selectedItem must stay in the range 0 to 2.
									bmpFont.drawCursor(graphics, 10, 60 + (12 * selectedItem));
								}

								if (this.status != null && this.status.length() > 0)
								{
									bmpFont.drawWrapped(graphics, status, 5, 116, this.getWidth() - 5);
								}

								// The footer line sits 15 px above the bottom edge, and its text
								// is drawn 5 px below that line.
								ct = getHeight() - 15;

								graphics.setColor(115, 113, 115);
								graphics.drawLine(0, ct, getWidth(), ct);

								ay = (getWidth() - bmpFont.measureWidth("www.studio.example")) / 2;
								ct = ct + 5;
								bmpFont.drawString(graphics, "www.studio.example", ay, ct);
							}
							break;
						case 7:
							{
								int ct, ay = (this.getWidth() - bmpFont.measureWidth("NEW HIGHSCORE")) / 2;
								bmpFont.drawString(graphics, "NEW HIGHSCORE", ay, 3);

								graphics.setColor(115, 113, 115);
								graphics.drawLine(0, 14, getWidth(), 14);

								bmpFont.drawWrapped(graphics, "You have a new high score! Do you want to submit your high score to the online Hall of Fame, so you can compete against other Space Falcon Commander players around the world?", 5, 23, this.getWidth() - 5);

								ct = (getWidth() / 2) - 20;
								bmpFont.drawString(graphics, "Yes", ct, 130);
								bmpFont.drawString(graphics, "No", ct, 142);

								if (300 < System.currentTimeMillis() - this.anotherAnimationStartTime)
								{
									anotherAnimationCounter++;
									anotherAnimationStartTime = System.currentTimeMillis();
								}

								if (anotherAnimationCounter % 2 == 0)
								{
									// The cursor sits 10 px left of "Yes" and "No", whose rows are
									// at 130 and 142, so selectedItem is 0 or 1.
									bmpFont.drawCursor(graphics, ct - 10, 130 + (12 * selectedItem));
								}
							}
							break;
					}

					// Only the menu branch flushes here. The demo, bonus and game branches are
					// left to their own paint methods.
					flushGraphics();
				}
				else if (gameState == 6)
				{
					paintDemoScreen();
				}
				else if (gameState != 5)
				{
					// update and paint stuff
					updateGame();
					updateWorld();
					paintGame();
				}
				else
				{
					paintBonusScreen();
				}

				// calculate and check current fps
				long _et = System.currentTimeMillis();
				// frameCount counts the frames since lastFpsTime and goes back to zero once more
				// than a second has passed.
				if (_et - lastFpsTime > 1000)
				{
					lastFpsTime = System.currentTimeMillis();
					frameCount = 0;
				}
				else
				{
					frameCount++;
				}

				// The frame budget is 1000 / 30 = 33 ms in integer division. For example, a frame
				// that took 20 ms waits 13 ms.
				int FPS = 30;

				// delay calculation
				long _dv = System.currentTimeMillis() - _gl;
				try
				{
					// The wait holds the monitor of this, so a notify on this object cuts the
					// pause short.
					synchronized(this)
					{
						if (_dv < 1000 / FPS)
						{
							wait((1000 / FPS) - _dv);
						}
						else
						{	
							// A frame that went over budget still waits 5 ms, so the loop always
							// yields briefly to other threads.
							wait(5);
						}
					}
				}
				catch (InterruptedException e)
				{
				}
			}
		}
	}
}
