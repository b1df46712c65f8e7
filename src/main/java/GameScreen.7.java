import javax.microedition.lcdui.game.GameCanvas;

/**
 * Game canvas that runs on its own thread and handles key input; shots, actors and effects are
 * borrowed from and returned to pools kept by kind.
 */
public final class GameScreen extends GameCanvas implements Runnable {
   private SpaceFalconCommander commander;
   private Thread gameThread;
   private int screenWidth;
   private int screenHeight;
   private long lastFrameTime = 0L;
   private boolean running = false;
   /**
    * 0 and 1 ignore all keys, 2 is the menu, and any other value is play.
    */
   public byte gameState = 0;
   private int currentTime;
   private int cameraX;
   private int cameraY;
   private int actorEventCount;
   public int currentScreen;
   /**
    * Shot pools for kinds 0 to 13, in order through bossBeams.
    */
   private EntityList alienSprite;
   private EntityList enemyQueue;
   private EntityList asteroidSprite;
   private EntityList bulletSprite;
   private EntityList alienQueue;
   private EntityList debrisQueue;
   private EntityList groundEnemyList2;
   private EntityList bossSprite;
   private EntityList explosionSprite;
   private EntityList bombs;
   private EntityList groundEnemyList6;
   private EntityList groundEnemyList7;
   private EntityList beamQueue;
   private EntityList bossBeams;
   /**
    * Actor pools for kinds 0 to 14; arrowSprite is shared by kinds 15 to 18.
    */
   private EntityList actorPool0;
   private EntityList actorPool1;
   private EntityList actorPool2;
   private EntityList actorPool3;
   private EntityList actorPool4;
   private EntityList actorPool5;
   private EntityList actorPool6;
   private EntityList actorPool7;
   private EntityList actorPool8;
   private EntityList actorPool9;
   private EntityList actorPool10;
   private EntityList actorPool11;
   private EntityList actorPool12;
   private EntityList actorPool13;
   private EntityList actorPool14;
   private EntityList arrowSprite;
   private EntityList barrierQueue;
   private EntityList bulletListB;
   private EntityList beamListB;
   private EntityList beamListC;
   private EntityList beamListD;
   private EntityList beamListE;
   private EntityList beamListF;
   private EntityList beamListA;
   private EntityList beamListG;
   private EntityList beamListH;
   private EntityList arcSprite;
   private EntityList beamListJ;
   private LaserShip player;
   private int lives;
   private int score;
   private int hitCount;
   private long lastKeyTime;
   private boolean hasShield;
   private byte weaponLevel;
   public byte gunCount;
   public byte secondaryWeapon;
   private boolean inCooldown;
   private long cooldownStart;
   private boolean fireRequested;
   public boolean bossFlag;
   public boolean firePressed;
   public boolean dirty;
   public boolean debugMode;
   public boolean downPressed;
   public boolean actionHeld;
   public boolean altHeld;
   public byte formation = 0;
   public byte blastMode = 0;
   private int bonusX;
   private int bonusY;
   private int stage;
   private byte doubleShot;
   private short cursorX;
   private short actorHitCount;
   private short aliveCount;
   private short killCount;
   private byte hitTarget;
   private short bossX;
   private byte bossPhase;
   public boolean bossDefeated;
   private HighScoreClient highScoreService;
   private StringBuffer inputBuffer = new StringBuffer();
   private StringBuffer altInputBuffer = new StringBuffer();
   private byte menuMode;
   private byte cursorIndex;
   private boolean actionPending;
   private byte countA;
   private byte countB;
   private byte fontSize;
   private int fontHeight;

   public final void onKill(Actor actor) {
      ++this.actorHitCount;
      ++this.actorEventCount;
      if (actor.getLives() >= 4 && actor.getLives() <= 11) {
         ++this.killCount;
      }

      // The bonus pays once, on the kill that brings bossPhase to exactly 5; later kills push it
      // past 5 without paying again. bossPhase is not reset here.
      if (actor.behavior == 7 && actor.slot == this.hitTarget - 1) {
         ++this.bossPhase;
         if (this.bossPhase == 5) {
            ++this.bossX;
            // The bonus grows with each payout: on the third, bossX is 3 and adds 3000, or 4000 in
            // all when bossDefeated is set.
            this.score += this.bossX * 1000;
            if (this.bossDefeated) {
               this.score += 1000;
               this.setMessage((byte)7, "+" + Integer.toString(this.bossX * 1000 + 1000), "");
            } else {
               this.setMessage((byte)7, "+" + Integer.toString(this.bossX * 1000), "");
            }
         }
      }

   }

   private void resetState(boolean fullReset) {
      this.firePressed = false;
      this.bossFlag = false;
      this.dirty = false;
      this.debugMode = false;
      this.downPressed = false;
      this.actionHeld = false;
      this.altHeld = false;
      this.hitCount = 0;
      this.secondaryWeapon = -1;
      this.blastMode = 0;
      this.player.firing = false;
      this.player.reloadTimer = 0;
      this.player.reset();
      if (fullReset) {
         this.weaponLevel = 0;
         this.gunCount = 1;
      } else {
         // A partial reset takes one gun and one weapon level away, never going below one gun or
         // level 0.
         if (this.gunCount > 1) {
            this.gunCount = (byte)(this.gunCount - 1);
         }

         if (this.weaponLevel > 0) {
            this.weaponLevel = (byte)(this.weaponLevel - 1);
         }
      }

      // The level is lowered before this line, so the speed matches the reduced level: level 0
      // gives 128 and level 2 gives 182.
      this.player.setSpeedX(128 + 27 * this.weaponLevel);
      this.player.setSpeedY(128 + 27 * this.weaponLevel);
   }

   private void loseLife() {
      --this.lives;
      this.inCooldown = true;
      // resetState(false) runs after the life is taken, so every death also costs one gun and one
      // weapon level.
      this.cooldownStart = (long)this.currentTime;
      ++this.doubleShot;
      ++this.cameraX;
      this.resetState(false);
      // Only a player with lives left is respawned with a shield; at zero lives the round ends
      // instead.
      if (this.lives > 0) {
         this.inCooldown = true;
         this.cooldownStart = (long)this.currentTime;
         this.hasShield = true;
         this.lastKeyTime = 3000L;
         // respawn centred at the bottom of the screen
         int spawnX = (this.screenWidth - this.player.getWidth()) / 2;
         int spawnY = this.screenHeight - this.player.getHeight();
         this.player.setX(spawnX);
         this.player.setY(spawnY);
      } else {
         this.finishRound();
      }

   }

   public final void processPending() {
      // blastMode 1 requests a shot and any other nonzero value cancels the request; both reset
      // hitCount and clear the mode.
      if (this.blastMode != 0) {
         if (this.blastMode == 1) {
            this.fireRequested = true;
         } else {
            this.fireRequested = false;
         }

         this.blastMode = 0;
         this.hitCount = 0;
      }
   }

   // Fires eight shots outward in all directions around the given point.
   public final void spawnBurst(int x, int y, boolean withMarker) {
      for(int direction = 0; direction < 8; ++direction) {
         Bullet2 shot;
         (shot = this.borrowShot(1)).movingUp = true;
         // The frame number equals the direction index, so the frames must run clockwise starting
         // from up: 0 up, 2 right, 4 down, 6 left.
         shot.sprite.setFrame(direction, true);
         switch(direction) {
         case 0:
            shot.setSpeedX(0);
            shot.setSpeedY(-270);
            // Shots start 16 pixels out from the point along each moving axis; the 4 pixel shift
            // on a still axis centres them on it.
            shot.setX(x - 4);
            shot.setY(y - 16);
            break;
         case 1:
            shot.setSpeedX(202);
            shot.setSpeedY(-202);
            shot.setX(x + 16);
            shot.setY(y - 16);
            break;
         case 2:
            shot.setSpeedX(270);
            shot.setSpeedY(0);
            shot.setX(x + 16);
            shot.setY(y - 4);
            break;
         case 3:
            shot.setSpeedX(202);
            shot.setSpeedY(202);
            shot.setX(x + 16);
            shot.setY(y + 16);
            break;
         case 4:
            shot.setSpeedX(0);
            shot.setSpeedY(270);
            shot.setX(x - 4);
            shot.setY(y + 16);
            break;
         case 5:
            shot.setSpeedX(-202);
            shot.setSpeedY(202);
            shot.setX(x - 16);
            shot.setY(y + 16);
            break;
         case 6:
            shot.setSpeedX(-270);
            shot.setSpeedY(0);
            shot.setX(x - 16);
            shot.setY(y - 4);
            break;
         case 7:
            shot.setSpeedX(-202);
            shot.setSpeedY(-202);
            shot.setX(x - 16);
            shot.setY(y - 16);
         }
      }

      if (withMarker) {
         this.placeMarker((byte)1, x, y);
      }

   }

   public final boolean isRunning() {
      return this.running;
   }

   // Takes a shot of the given kind from its pool; null when that pool is empty.
   public final Bullet2 borrowShot(int kind) {
      Object shot = null;
      // A kind outside 0 to 13 leaves shot null, so null is returned.
      switch(kind) {
      case 0:
         shot = (Bullet2)this.alienSprite.takeFirst();
         break;
      case 1:
         shot = (Bullet2)this.enemyQueue.takeFirst();
         break;
      case 2:
         shot = (Bullet2)this.asteroidSprite.takeFirst();
         break;
      case 3:
         shot = (Bullet2)this.bulletSprite.takeFirst();
         break;
      case 4:
         shot = (Bullet2)this.alienQueue.takeFirst();
         break;
      case 5:
         shot = (Bullet2)this.debrisQueue.takeFirst();
         break;
      case 6:
         shot = (Bullet2)this.groundEnemyList2.takeFirst();
         break;
      case 7:
         shot = (Bullet2)this.bossSprite.takeFirst();
         break;
      case 8:
         shot = (Bullet2)this.explosionSprite.takeFirst();
         break;
      case 9:
         shot = (Bullet2)this.bombs.takeFirst();
         break;
      case 10:
         shot = (Bullet2)this.groundEnemyList6.takeFirst();
         break;
      case 11:
         shot = (Bullet2)this.groundEnemyList7.takeFirst();
         break;
      case 12:
         shot = (Bullet2)this.beamQueue.takeFirst();
         break;
      case 13:
         shot = (Bullet2)this.bossBeams.takeFirst();
      }

      if (shot != null) {
         ((Bullet2)shot).reset();
         ((Bullet2)shot).active = true;
      }

      return (Bullet2)shot;
   }

   private void releaseShot(Bullet2 shot) {
      // The pool is chosen by getLives(), so an entity's lives value must equal the kind it was
      // borrowed with, or it returns to a different pool than it came from.
      switch(shot.getLives()) {
      case 0:
         this.alienSprite.addLast(shot);
         break;
      case 1:
         this.enemyQueue.addLast(shot);
         break;
      case 2:
         this.asteroidSprite.addLast(shot);
         break;
      case 3:
         this.bulletSprite.addLast(shot);
         break;
      case 4:
         this.alienQueue.addLast(shot);
         break;
      case 5:
         this.debrisQueue.addLast(shot);
         break;
      case 6:
         this.groundEnemyList2.addLast(shot);
         break;
      case 7:
         this.bossSprite.addLast(shot);
         break;
      case 8:
         this.explosionSprite.addLast(shot);
         break;
      case 9:
         this.bombs.addLast(shot);
         break;
      case 10:
         this.groundEnemyList6.addLast(shot);
         break;
      case 11:
         this.groundEnemyList7.addLast(shot);
         break;
      case 12:
         this.beamQueue.addLast(shot);
         break;
      case 13:
         this.bossBeams.addLast(shot);
      }

      // The next field holds an actor reference, and releaseActor compares it with the actor being
      // released, so a pooled shot is left pointing at nothing.
      shot.next = null;
      shot.active = false;
   }

   public final Actor borrowActor(int kind) {
      Object actor = null;
      switch(kind) {
      case 0:
         actor = (Actor)this.actorPool0.takeFirst();
         break;
      case 1:
         actor = (Actor)this.actorPool1.takeFirst();
         break;
      case 2:
         actor = (Actor)this.actorPool2.takeFirst();
         break;
      case 3:
         actor = (Actor)this.actorPool3.takeFirst();
         break;
      case 4:
         actor = (Actor)this.actorPool4.takeFirst();
         break;
      case 5:
         actor = (Actor)this.actorPool5.takeFirst();
         break;
      case 6:
         actor = (Actor)this.actorPool6.takeFirst();
         break;
      case 7:
         actor = (Actor)this.actorPool7.takeFirst();
         break;
      case 8:
         actor = (Actor)this.actorPool8.takeFirst();
         break;
      case 9:
         actor = (Actor)this.actorPool9.takeFirst();
         break;
      case 10:
         actor = (Actor)this.actorPool10.takeFirst();
         break;
      case 11:
         actor = (Actor)this.actorPool11.takeFirst();
         break;
      case 12:
         actor = (Actor)this.actorPool12.takeFirst();
         break;
      case 13:
         actor = (Actor)this.actorPool13.takeFirst();
         break;
      case 14:
         actor = (Actor)this.actorPool14.takeFirst();
      }

      // kinds 15 to 18 share one pool: cycle through it until one of the wanted kind turns up
      if (kind >= 15 && kind <= 18) {
         // Entities of other kinds go back to the tail, so the shared pool's order rotates each
         // time one of kinds 15 to 18 is borrowed.
         for(Entity entity = this.arrowSprite.takeFirst(); entity != null; entity = this.arrowSprite.takeFirst()) {
            if (entity.getLives() == kind) {
               actor = (Actor)entity;
               break;
            }

            this.arrowSprite.addLast(entity);
         }
      }

      if (actor != null) {
         ((Actor)actor).reset();
         ((Actor)actor).active = true;
         // Kinds 0 and 1 are not counted in cursorX or cameraY.
         if (kind != 0 && kind != 1) {
            ++this.cursorX;
            ++this.cameraY;
         }

         // Kinds 4 to 11 count toward aliveCount; onKill counts killCount over the same lives
         // range, so the two totals cover the same actors.
         if (kind >= 4 && kind <= 11) {
            ++this.aliveCount;
         }
      }

      return (Actor)actor;
   }

   private void releaseActor(Actor actor) {
      Actor released = actor;
      GameScreen screen = this;

      // shots still aimed at this actor lose their target
      Entity entity;
      // This walks the kind 2 shot list only; shots of other kinds keep their next reference.
      for(entity = this.asteroidSprite.getHead(); entity != null; entity = entity.getNext()) {
         if (((Bullet2)entity).next == released) {
            ((Bullet2)entity).next = null;
         }
      }

      // On stage 34, releasing slot 1 or slot 2 clears bonusX or bonusY.
      if (screen.stage == 34) {
         if (released.slot == 1) {
            screen.bonusX = 0;
         } else if (released.slot == 2) {
            screen.bonusY = 0;
         }
      }

      switch(actor.getLives()) {
      case 0:
         this.actorPool0.addLast(actor);
         break;
      case 1:
         this.actorPool1.addLast(actor);
         break;
      case 2:
         this.actorPool2.addLast(actor);
         break;
      case 3:
         this.actorPool3.addLast(actor);
         break;
      case 4:
         this.actorPool4.addLast(actor);
         break;
      case 5:
         this.actorPool5.addLast(actor);
         break;
      case 6:
         this.actorPool6.addLast(actor);
         break;
      case 7:
         this.actorPool7.addLast(actor);
         break;
      case 8:
         this.actorPool8.addLast(actor);
         break;
      case 9:
         this.actorPool9.addLast(actor);
         break;
      case 10:
         this.actorPool10.addLast(actor);
         break;
      case 11:
         this.actorPool11.addLast(actor);
         break;
      case 12:
         this.actorPool12.addLast(actor);
         break;
      case 13:
         this.actorPool13.addLast(actor);
         break;
      case 14:
         this.actorPool14.addLast(actor);
         break;
      case 15:
      case 16:
      case 17:
      case 18:
         this.arrowSprite.addLast(actor);
      }

      actor.active = false;
   }

   public final Effect borrowEffect(int kind) {
      Object effect = null;
      // Kind 10 and any kind outside 1 to 11 have no pool, so this returns null for them.
      switch(kind) {
      case 1:
         effect = (Effect)this.beamListA.takeFirst();
         break;
      case 2:
         effect = (Effect)this.beamListB.takeFirst();
         break;
      case 3:
         effect = (Effect)this.beamListC.takeFirst();
         break;
      case 4:
         effect = (Effect)this.beamListD.takeFirst();
         break;
      case 5:
         effect = (Effect)this.beamListE.takeFirst();
         break;
      case 6:
         effect = (Effect)this.beamListF.takeFirst();
         break;
      case 7:
         effect = (Effect)this.beamListG.takeFirst();
         break;
      case 8:
         effect = (Effect)this.beamListH.takeFirst();
         break;
      case 9:
         effect = (Effect)this.arcSprite.takeFirst();
         break;
      case 11:
         effect = (Effect)this.beamListJ.takeFirst();
      }

      if (effect != null) {
         ((Effect)effect).reset();
         ((Effect)effect).active = true;
      }

      return (Effect)effect;
   }

   private void releaseEffect(Effect effect) {
      // An effect whose lives value has no pool is only marked inactive and is not kept for reuse.
      switch(effect.getLives()) {
      case 1:
         this.beamListA.addLast(effect);
         break;
      case 2:
         this.beamListB.addLast(effect);
         break;
      case 3:
         this.beamListC.addLast(effect);
         break;
      case 4:
         this.beamListD.addLast(effect);
         break;
      case 5:
         this.beamListE.addLast(effect);
         break;
      case 6:
         this.beamListF.addLast(effect);
         break;
      case 7:
         this.beamListG.addLast(effect);
         break;
      case 8:
         this.beamListH.addLast(effect);
         break;
      case 9:
         this.arcSprite.addLast(effect);
         break;
      case 11:
         this.beamListJ.addLast(effect);
      }

      effect.active = false;
   }

   // Places a marker of the given kind centred on the given point.
   private void placeMarker(byte kind, int x, int y) {
      GameScreen screen = this;
      Bullet taken = null;
      Bullet marker;
      // Kind 0 draws from barrierQueue and kind 1 from bulletListB.
      switch(kind) {
      case 0:
         taken = (Bullet)screen.barrierQueue.takeFirst();
         break;
      case 1:
         taken = (Bullet)screen.bulletListB.takeFirst();
      }

      if (taken != null) {
         taken.reset();
         taken.active = true;
      }

      marker = taken;
      taken.reset();
      // The marker is centred on the point: with a width of 16 at x 100 it is placed at 92.
      marker.setX(x - marker.getWidth() / 2);
      marker.setY(y - marker.getHeight() / 2);
   }

   public final EntityList getActorPool(byte kind) {
      switch(kind) {
      // Kinds 15 to 18 all return the shared arrowSprite pool; any other unlisted kind returns
      // null.
      case 0:
         return this.actorPool0;
      case 1:
         return this.actorPool1;
      case 2:
         return this.actorPool2;
      case 3:
         return this.actorPool3;
      case 4:
         return this.actorPool4;
      case 5:
         return this.actorPool5;
      case 6:
         return this.actorPool6;
      case 7:
         return this.actorPool7;
      case 8:
         return this.actorPool8;
      case 9:
         return this.actorPool9;
      case 10:
         return this.actorPool10;
      case 11:
         return this.actorPool11;
      case 12:
         return this.actorPool12;
      case 13:
         return this.actorPool13;
      case 14:
         return this.actorPool14;
      case 15:
      case 16:
      case 17:
      case 18:
         return this.arrowSprite;
      default:
         return null;
      }
   }

   public final LaserShip getPlayer() {
      return this.player;
   }

   public final int getTick() {
      return this.currentTime;
   }

   public final int getStage() {
      return this.stage;
   }

   private int getEnergy() {
      return this.currentScreen;
   }

   protected final void hideNotify() {
      // Only the reference is cleared; showNotify starts a new thread when the screen is shown
      // again.
      this.gameThread = null;
   }

   protected final void showNotify() {
      this.firePressed = false;
      this.bossFlag = false;
      this.dirty = false;
      this.debugMode = false;
      this.downPressed = false;
      this.actionHeld = false;
      // The input flags and the frame clock start from zero each time the screen is shown.
      this.lastFrameTime = 0L;
      this.gameThread = new Thread(this);
      this.gameThread.start();
   }

   private void updateScreenSize() {
      this.screenWidth = this.getWidth();
      this.screenHeight = this.getHeight();
      // A reported height of 144 is treated as 208 for layout.
      if (this.screenHeight == 144) {
         this.screenHeight = 208;
      }

   }

   protected final void keyPressed(int key) {
      // In game states 0 and 1 all key presses are ignored; state 2 is the menu and every other
      // state is play.
      if (this.gameState != 0 && this.gameState != 1) {
         int rawKey = key;

         try {
            // getGameAction can throw for some key codes; then key stays the raw code. rawKey
            // always keeps the raw code for the digit, star and pound checks below.
            if (this.getGameAction(key) != 0) {
               key = this.getGameAction(key);
            }
         } catch (Exception e) {
         }

         if (this.gameState == 2) {
            if (this.menuMode == 3 || this.menuMode == 4) {
               this.commander.updateMenu();
               return;
            }

            // While a text field (cursor 0 or 1) is selected in menu mode 5, digits, star and
            // pound type characters, and this return runs before they can act as navigation keys.
            if (this.menuMode == 5 && (this.cursorIndex == 0 || this.cursorIndex == 1)) {
               int pressed;
               boolean isTextKey = (pressed = rawKey) == 49 || pressed == 50 || pressed == 51 || pressed == 52 || pressed == 53 || pressed == 54 || pressed == 55 || pressed == 56 || pressed == 57 || pressed == 48 || pressed == 35 || pressed == 42;
               if (isTextKey) {
                  GameScreen screen = this;
                  System.currentTimeMillis();
                  // multi-tap entry: repeated presses of one key cycle through its characters
                  if (screen.fontHeight != rawKey) {
                     // Within this method a new character starts only when a key other than the
                     // last one is pressed; repeated presses of the same key, including after
                     // wrapping, overwrite the last character.
                     screen.fontSize = 0;
                  }

                  int previousPresses = screen.fontSize;
                  byte charCount;
                  // Characters per key: 1 for star, pound and 1; 2 for 0; 5 for 7 and 9; 4 for all
                  // others. Pressing 7 six times counts 1, 2, 3, 4, 5 and then wraps back to 1.
                  switch(rawKey) {
                  case 35:
                  case 42:
                  case 49:
                     charCount = 1;
                     break;
                  case 36:
                  case 37:
                  case 38:
                  case 39:
                  case 40:
                  case 41:
                  case 43:
                  case 44:
                  case 45:
                  case 46:
                  case 47:
                  case 50:
                  case 51:
                  case 52:
                  case 53:
                  case 54:
                  case 56:
                  default:
                     charCount = 4;
                     break;
                  case 48:
                     charCount = 2;
                     break;
                  case 55:
                  case 57:
                     charCount = 5;
                  }

                  screen.fontHeight = rawKey;
                  screen.fontSize = (byte)(screen.fontSize + 1);
                  if (screen.fontSize > charCount) {
                     screen.fontSize = 1;
                  }

                  // The first press appends a character; later presses replace the last character,
                  // so the buffer is never empty when setCharAt runs.
                  if (previousPresses == 0) {
                     if (screen.cursorIndex == 0) {
                        screen.inputBuffer.append(screen.mapKeyToChar(rawKey));
                     } else if (screen.cursorIndex == 1) {
                        screen.altInputBuffer.append(screen.mapKeyToChar(rawKey));
                     }
                  } else if (screen.cursorIndex == 0) {
                     screen.inputBuffer.setCharAt(screen.inputBuffer.length() - 1, screen.mapKeyToChar(rawKey));
                  } else if (screen.cursorIndex == 1) {
                     screen.altInputBuffer.setCharAt(screen.altInputBuffer.length() - 1, screen.mapKeyToChar(rawKey));
                  }

                  return;
               }
            }

            if (this.actionPending) {
               int pressed;
               // 0 cannot be bound. Any other key ends the binding wait unchanged, because
               // actionPending is cleared below either way.
               boolean isBindableKey = (pressed = rawKey) == 49 || pressed == 50 || pressed == 51 || pressed == 52 || pressed == 53 || pressed == 54 || pressed == 55 || pressed == 56 || pressed == 57 || pressed == 35 || pressed == 42;
               if (isBindableKey) {
                  GameScreen screen = this;
                  // a key may be bound to one control only: unbind it from its old one first
                  if (screen.commander.keyLeft == rawKey) {
                     // 99999 matches none of the bindable codes, so the old control is left with
                     // no key.
                     screen.commander.keyLeft = 99999;
                  } else if (screen.commander.keyRight == rawKey) {
                     screen.commander.keyRight = 99999;
                  } else if (screen.commander.keyUp == rawKey) {
                     screen.commander.keyUp = 99999;
                  } else if (screen.commander.keyDown == rawKey) {
                     screen.commander.keyDown = 99999;
                  } else if (screen.commander.keyFire == rawKey) {
                     screen.commander.keyFire = 99999;
                  } else if (screen.commander.key1 == rawKey) {
                     screen.commander.key1 = 99999;
                  } else if (screen.commander.key7 == rawKey) {
                     screen.commander.key7 = 99999;
                  } else if (screen.commander.key3 == rawKey) {
                     screen.commander.key3 = 99999;
                  } else if (screen.commander.key9 == rawKey) {
                     screen.commander.key9 = 99999;
                  }

                  switch(this.cursorIndex) {
                  case 2:
                     this.commander.keyLeft = rawKey;
                     break;
                  case 3:
                     this.commander.keyRight = rawKey;
                     break;
                  case 4:
                     this.commander.keyUp = rawKey;
                     break;
                  case 5:
                     this.commander.keyDown = rawKey;
                     break;
                  case 6:
                     this.commander.keyFire = rawKey;
                     break;
                  case 7:
                     // Cursor 7 binds key1 when countA is odd and key3 when it is even; cursor 8
                     // does the same with countB for key7 and key9.
                     if (this.countA % 2 != 0) {
                        this.commander.key1 = rawKey;
                     } else {
                        this.commander.key3 = rawKey;
                     }
                     break;
                  case 8:
                     if (this.countB % 2 != 0) {
                        this.commander.key7 = rawKey;
                     } else {
                        this.commander.key9 = rawKey;
                     }
                  }
               }

               this.actionPending = false;
               return;
            }

            // key is a Canvas game action here: UP goes back, LEFT deletes the last typed
            // character, DOWN goes forward and FIRE selects.
            switch(key) {
            case 1:
               this.selectPrevious();
               return;
            case 2:
               if (this.menuMode == 5 && (this.cursorIndex == 0 || this.cursorIndex == 1)) {
                  if (this.cursorIndex == 0 && this.inputBuffer.length() > 0) {
                     this.inputBuffer.deleteCharAt(this.inputBuffer.length() - 1);
                  } else if (this.cursorIndex == 1 && this.altInputBuffer.length() > 0) {
                     this.altInputBuffer.deleteCharAt(this.altInputBuffer.length() - 1);
                  }
               }
               return;
            case 6:
               this.selectNext();
               return;
            case 8:
               this.activateSelection();
               return;
            default:
               // The digits 2, 8 and 5 repeat up, down and select for keys that do not map to a
               // game action.
               if (rawKey == 50) {
                  this.selectPrevious();
                  return;
               }

               if (rawKey == 56) {
                  this.selectNext();
                  return;
               }

               if (rawKey == 53) {
                  this.activateSelection();
                  return;
               }

               // Only 0 and the two soft keys reach the back handling below; any other key is
               // ignored.
               if (rawKey != 48 && !isSoftLeftKey(key) && !isSoftRightKey(key)) {
                  return;
               }

               // Any active high score request is stopped before leaving the menu.
               if (this.highScoreService.isActive()) {
                  this.highScoreService.stop();
               }

               if (this.menuMode == 1 || this.menuMode == 2 || this.menuMode == 7 || this.menuMode == 8) {
                  this.commander.updateMenu();
                  return;
               }

               if (this.menuMode == 6) {
                  this.enterMode((byte)1);
               }
               return;
            }
         } else {
            // Game actions set the flags UP to dirty, LEFT to bossFlag, RIGHT to firePressed, DOWN
            // to debugMode and FIRE to downPressed; the custom bindings below set the same flags,
            // so one key can match both.
            switch(key) {
            case 1:
               this.dirty = true;
               break;
            case 2:
               this.bossFlag = true;
               break;
            case 3:
            case 4:
            case 7:
            default:
               break;
            case 5:
               this.firePressed = true;
               break;
            case 6:
               this.debugMode = true;
               break;
            case 8:
               this.downPressed = true;
            }

            if (rawKey == this.commander.keyRight) {
               this.firePressed = true;
            } else if (rawKey == this.commander.keyLeft) {
               this.bossFlag = true;
            } else if (rawKey == this.commander.keyUp) {
               this.dirty = true;
            } else if (rawKey == this.commander.keyDown) {
               this.debugMode = true;
            } else if (rawKey == this.commander.keyFire) {
               this.downPressed = true;
            } else if (rawKey != this.commander.key1 && rawKey != this.commander.key3 && !isSoftLeftKey(key)) {
               if (rawKey == this.commander.key7 || rawKey == this.commander.key9 || isSoftRightKey(key)) {
                  this.altHeld = true;
               }
            } else {
               this.actionHeld = true;
            }

            // actionHeld is not cleared in this method, so while it stays set, each key press in
            // formation 2 toggles firing again.
            if (this.actionHeld && this.formation == 2) {
               this.player.firing = !this.player.firing;
            }
         }

      }
   }
}
