import javax.microedition.lcdui.game.GameCanvas;

/**
 * Main game canvas. Every entity lives in one of the EntityList fields. A list is walked from
 * list.next(), then entity.next(), until null. The same list groups are walked in a fixed order
 * for updating and again for collisions.
 */
public final class GameScreen extends GameCanvas implements Runnable {
   private int screenHeight;
   private long lastFrameTime = 0L;
   private int currentTime;
   private int bonusCount;
   private int accuracyBonus;
   private int energy;
   public int currentScreen;
   private int spawnInterval = 300;
   private long blastStartTime;
   private byte attackState;
   private byte attackPhase;
   private long attackStartTime;
   private EntityList alienSprite;
   private EntityList alienSprite2;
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
   private Player player;
   private Hud hud;
   private int lives;
   private int score;
   private int hitCount;
   /**
    * Start of the shield timer, in game time. It is compared with currentTime.
    */
   private long lastTouchTime;
   /**
    * Shield length in ms, compared with the time since lastTouchTime. Its last 3000 ms are the
    * warning phase.
    */
   private long lastKeyTime;
   private boolean hasShield;
   /**
    * -1 means no secondary weapon left and the next unshielded hit costs a life. 0, 1 and 2 each
    * absorb one hit as they step down.
    */
   public byte secondaryWeapon;
   private boolean inCooldown;
   private long cooldownStart;
   private boolean fireRequested;
   public boolean bossFlag;
   public boolean firePressed;
   public boolean dirty;
   /**
    * 0 means no blast is running. A blast is started with mode 1..3 once hitCount reaches 10.
    */
   public byte blastMode = 0;
   /**
    * Fixed-point value kept in range by wrapping back by 512 once it passes 512 + screenHeight.
    */
   private int accumulator;
   private int frameStep;
   /**
    * stage decides how many power-up kinds the random pickup can roll.
    */
   private int stage;
   private short cursorX;
   public int currentLevel = -1;

   /**
    * One game step. It first updates every entity and retires those whose update returns false,
    * then the player, shield and cooldown. After that it resolves collisions in a fixed order:
    * pickups, player shots, beam, enemy contact, enemy shots. Last, it checks the blast trigger.
    */
   private void updateGame() {
      // The first call only records the clock, so the first real step never sees a delta measured
      // from 0.
      if (this.lastFrameTime == 0L) {
         this.lastFrameTime = System.currentTimeMillis();
      } else {
         // Frame delta is capped at 200 ms
         int delta;
         if ((delta = (int)(System.currentTimeMillis() - this.lastFrameTime)) > 200) {
            delta = 200;
         }

         // The clock is re-read and stored as real time. Any time above the 200 ms cap is dropped,
         // so after a stall the game slows down rather than jumping ahead.
         this.lastFrameTime = System.currentTimeMillis();
         // currentTime is game time, the sum of capped deltas. The cooldown, shield, 700 ms marker
         // throttle and blast timer all run on it, not on the wall clock.
         this.currentTime += delta;
         this.accumulator += FixedPoint.mul(this.frameStep, delta);
         // accumulator is a fixed-point offset advanced by frameStep per ms of delta. Once its
         // integer part passes 512 + screenHeight, it is pulled back by 512. For example, with
         // screenHeight 320, an integer part of 833 becomes 321. The fraction is discarded at the
         // wrap.
         if (FixedPoint.toInt(this.accumulator) > 512 + this.screenHeight) {
            this.accumulator = FixedPoint.fromInt(FixedPoint.toInt(this.accumulator) - 512);
         }

         for(int list = 0; list < 2; ++list) {
            Entity entity = null;
            switch (list) {
               case 0:
                  entity = this.barrierQueue.next();
                  break;
               case 1:
                  entity = this.bulletListB.next();
            }

            while(entity != null) {
               if (entity.update(delta)) {
                  entity = entity.next();
               } else {
                  // The next node is taken before the entity is removed, so the walk continues
                  // from the right place after this entity leaves its list.
                  Entity following = entity.next();
                  Scenery item = (Scenery)entity;
                  // Scenery type selects its list. Type 0 belongs to barrierQueue and type 1 to
                  // bulletListB. Any other type is not removed from a list here.
                  switch (item.getType()) {
                     case 0:
                        this.barrierQueue.remove(item);
                        break;
                     case 1:
                        this.bulletListB.remove(item);
                  }

                  // movingUp is cleared on every retired Scenery, whichever list it came from.
                  item.movingUp = false;
                  entity = following;
               }
            }
         }

         for(int list = 0; list < 10; ++list) {
            Entity entity = null;
            switch (list) {
               case 0:
                  entity = this.beamListA.next();
                  break;
               case 1:
                  entity = this.beamListB.next();
                  break;
               case 2:
                  entity = this.beamListC.next();
                  break;
               case 3:
                  entity = this.beamListD.next();
                  break;
               case 4:
                  entity = this.beamListE.next();
                  break;
               case 5:
                  entity = this.beamListF.next();
                  break;
               case 6:
                  entity = this.beamListG.next();
                  break;
               case 7:
                  entity = this.beamListH.next();
                  break;
               case 8:
                  entity = this.arcSprite.next();
                  break;
               case 9:
                  entity = this.beamListJ.next();
            }

            while(entity != null) {
               if (entity.update(delta)) {
                  entity = entity.next();
               } else {
                  Entity following = entity.next();
                  this.releaseEffect((PowerUp)entity);
                  entity = following;
               }
            }
         }

         // These four lists hold the player's shots. The ten lists in the next loop hold enemy
         // shots. Both kinds are retired through releaseShot.
         for(int list = 0; list < 4; ++list) {
            Entity entity = null;
            switch (list) {
               case 0:
                  entity = this.alienSprite.next();
                  break;
               case 1:
                  entity = this.alienSprite2.next();
                  break;
               case 2:
                  entity = this.asteroidSprite.next();
                  break;
               case 3:
                  entity = this.bulletSprite.next();
            }

            while(entity != null) {
               if (entity.update(delta)) {
                  entity = entity.next();
               } else {
                  Entity following = entity.next();
                  this.releaseShot((Shot)entity);
                  entity = following;
               }
            }
         }

         for(int list = 0; list < 10; ++list) {
            Entity entity = null;
            switch (list) {
               case 0:
                  entity = this.alienQueue.next();
                  break;
               case 1:
                  entity = this.debrisQueue.next();
                  break;
               case 2:
                  entity = this.groundEnemyList2.next();
                  break;
               case 3:
                  entity = this.bossSprite.next();
                  break;
               case 4:
                  entity = this.explosionSprite.next();
                  break;
               case 5:
                  entity = this.bombs.next();
                  break;
               case 6:
                  entity = this.groundEnemyList6.next();
                  break;
               case 7:
                  entity = this.groundEnemyList7.next();
                  break;
               case 8:
                  entity = this.beamQueue.next();
                  break;
               case 9:
                  entity = this.bossBeams.next();
            }

            while(entity != null) {
               if (entity.update(delta)) {
                  entity = entity.next();
               } else {
                  Entity following = entity.next();
                  this.releaseShot((Shot)entity);
                  entity = following;
               }
            }
         }

         for(int list = 0; list < 16; ++list) {
            Entity entity = null;
            switch (list) {
               case 0:
                  entity = this.actorPool0.next();
                  break;
               case 1:
                  entity = this.actorPool1.next();
                  break;
               case 2:
                  entity = this.actorPool2.next();
                  break;
               case 3:
                  entity = this.actorPool3.next();
                  break;
               case 4:
                  entity = this.actorPool4.next();
                  break;
               case 5:
                  entity = this.actorPool5.next();
                  break;
               case 6:
                  entity = this.actorPool6.next();
                  break;
               case 7:
                  entity = this.actorPool7.next();
                  break;
               case 8:
                  entity = this.actorPool8.next();
                  break;
               case 9:
                  entity = this.actorPool9.next();
                  break;
               case 10:
                  entity = this.actorPool10.next();
                  break;
               case 11:
                  entity = this.actorPool11.next();
                  break;
               case 12:
                  entity = this.actorPool12.next();
                  break;
               case 13:
                  entity = this.actorPool13.next();
                  break;
               case 14:
                  entity = this.actorPool14.next();
                  break;
               case 15:
                  entity = this.arrowSprite.next();
            }

            while(entity != null) {
               if (entity.update(delta)) {
                  entity = entity.next();
               } else {
                  Entity following = entity.next();
                  this.releaseActor((Enemy)entity);
                  entity = following;
               }
            }
         }

         // The player is frozen for the whole cooldown. It ends 2000 ms after cooldownStart, but
         // only while lives > 0, so with no lives left the cooldown never ends here.
         if (this.inCooldown) {
            if (this.lives > 0 && (long)this.currentTime - this.cooldownStart > 2000L) {
               this.inCooldown = false;
               // lastTouchTime is the start of the shield timer measured below. Restarting it here
               // makes the time spent in cooldown not count against the shield.
               this.lastTouchTime = (long)this.currentTime;
            }
         } else {
            this.player.update(delta);
            if (this.hasShield) {
               this.hud.reset();
               // Warning window in the last 3000 ms of the shield. The shield length is
               // lastKeyTime and the elapsed time is currentTime - lastTouchTime. For example,
               // with lastKeyTime 10000, attackState is 23 from 7000 ms to 10000 ms and the shield
               // drops after 10000. A length of exactly 3000 gets no warning phase.
               if (this.lastKeyTime != 3000L && this.lastKeyTime - 3000L < (long)this.currentTime - this.lastTouchTime) {
                  // attackPhase and attackStartTime are reset only on entering state 23, not on
                  // every frame inside it.
                  if (this.attackState == 0) {
                     this.attackPhase = 0;
                     this.attackStartTime = (long)this.currentTime;
                  }

                  this.attackState = 23;
               } else {
                  this.attackState = 0;
               }

               if (this.lastKeyTime < (long)this.currentTime - this.lastTouchTime) {
                  this.hasShield = false;
               }
            } else {
               this.attackState = 0;
            }
         }

         collisions:
         {
            // No collisions of any kind are checked while in cooldown.
            if (!this.inCooldown) {
               // 9999 marks "no burst this frame". Any real burst point replaces it.
               int burstX = 9999;
               int burstY = 9999;

               // Power-ups picked up by the player
               for(int list = 0; list < 10; ++list) {
                  Entity entity = null;
                  switch (list) {
                     case 0:
                        entity = this.beamListA.next();
                        break;
                     case 1:
                        entity = this.beamListB.next();
                        break;
                     case 2:
                        entity = this.beamListC.next();
                        break;
                     case 3:
                        entity = this.beamListD.next();
                        break;
                     case 4:
                        entity = this.beamListE.next();
                        break;
                     case 5:
                        entity = this.beamListF.next();
                        break;
                     case 6:
                        entity = this.beamListG.next();
                        break;
                     case 7:
                        entity = this.beamListH.next();
                        break;
                     case 8:
                        entity = this.arcSprite.next();
                        break;
                     case 9:
                        entity = this.beamListJ.next();
                  }

                  while(entity != null) {
                     boolean removed = false;
                     entity.updateBounds();
                     if (GameUtil.overlaps(this.player.screenX, this.player.screenY, this.player.energy, this.player.hitHeight, entity.screenX, entity.screenY, entity.energy, entity.hitHeight)) {
                        Entity following = entity.next();
                        removed = true;
                        // Type 1 is a random pickup and is resolved here. Every other type is
                        // passed straight to applyPowerUp.
                        if (entity.getType() == 1) {
                           // Random power-up; later stages unlock more kinds
                           int roll;
                           // The upper bound of the roll grows from 4 to 9 as stage passes 10, 16,
                           // 20, 26 and 30. Each roll value stands for one fixed power-up, so a
                           // new roll value unlocks one more kind.
                           if (this.stage < 10) {
                              roll = GameUtil.randomBetween(1, 4);
                           } else if (this.stage < 16) {
                              roll = GameUtil.randomBetween(1, 5);
                           } else if (this.stage < 20) {
                              roll = GameUtil.randomBetween(1, 6);
                           } else if (this.stage < 26) {
                              roll = GameUtil.randomBetween(1, 7);
                           } else if (this.stage < 30) {
                              roll = GameUtil.randomBetween(1, 8);
                           } else {
                              roll = GameUtil.randomBetween(1, 9);
                           }

                           if (roll == 1) {
                              this.applyPowerUp(2);
                           } else if (roll == 2) {
                              this.applyPowerUp(4);
                           } else if (roll == 3) {
                              this.applyPowerUp(7);
                           } else if (roll == 4) {
                              this.applyPowerUp(8);
                           } else if (roll == 5) {
                              this.applyPowerUp(5);
                           } else if (roll == 6) {
                              this.applyPowerUp(9);
                           } else if (roll == 7) {
                              this.applyPowerUp(3);
                           } else if (roll == 8) {
                              this.applyPowerUp(6);
                           } else if (roll == 9) {
                              this.applyPowerUp(11);
                           }
                        } else {
                           this.applyPowerUp(entity.getType());
                        }

                        this.releaseEffect((PowerUp)entity);
                        entity = following;
                     }

                     if (!removed) {
                        entity = entity.next();
                     }
                  }
               }

               // Player shots against enemies and enemy shots
               for(int shotList = 0; shotList < 4; ++shotList) {
                  Shot shot = null;
                  switch (shotList) {
                     case 0:
                        shot = (Shot)this.alienSprite.next();
                        break;
                     case 1:
                        shot = (Shot)this.alienSprite2.next();
                        break;
                     case 2:
                        shot = (Shot)this.asteroidSprite.next();
                        break;
                     case 3:
                        shot = (Shot)this.bulletSprite.next();
                  }

                  while(shot != null) {
                     boolean removed = false;
                     shot.updateBounds();

                     for(int enemyList = 0; enemyList < 16; ++enemyList) {
                        Entity entity = null;
                        switch (enemyList) {
                           case 0:
                              entity = this.actorPool0.next();
                              break;
                           case 1:
                              entity = this.actorPool1.next();
                              break;
                           case 2:
                              entity = this.actorPool2.next();
                              break;
                           case 3:
                              entity = this.actorPool3.next();
                              break;
                           case 4:
                              entity = this.actorPool4.next();
                              break;
                           case 5:
                              entity = this.actorPool5.next();
                              break;
                           case 6:
                              entity = this.actorPool6.next();
                              break;
                           case 7:
                              entity = this.actorPool7.next();
                              break;
                           case 8:
                              entity = this.actorPool8.next();
                              break;
                           case 9:
                              entity = this.actorPool9.next();
                              break;
                           case 10:
                              entity = this.actorPool10.next();
                              break;
                           case 11:
                              entity = this.actorPool11.next();
                              break;
                           case 12:
                              entity = this.actorPool12.next();
                              break;
                           case 13:
                              entity = this.actorPool13.next();
                              break;
                           case 14:
                              entity = this.actorPool14.next();
                              break;
                           case 15:
                              entity = this.arrowSprite.next();
                        }

                        for(; entity != null; entity = entity.next()) {
                           entity.updateBounds();
                           if (GameUtil.overlaps(shot.screenX, shot.screenY, shot.energy, shot.hitHeight, entity.screenX, entity.screenY, entity.energy, entity.hitHeight)) {
                              // absorbHit returns false when the enemy does not survive the hit.
                              // Only then is the kill scored and the enemy released. Otherwise a
                              // small marker is placed on the shot.
                              if (!((Enemy)entity).absorbHit(shot.getSide(), shot)) {
                                 this.score += ((Enemy)entity).points;
                                 // Type 1 shots score the kill but do not count toward hitCount,
                                 // so they do not bring the blast closer.
                                 if (shot.getType() != 1) {
                                    ++this.hitCount;
                                 }

                                 this.placeMarker((byte)0, entity.getX() + entity.getWidth() / 2, entity.getY() + entity.getHeight() / 2);
                                 ((Enemy)entity).destroy();
                                 this.releaseActor((Enemy)entity);
                              } else {
                                 this.placeMarker((byte)1, shot.getX() + shot.getWidth() / 2, shot.getY() + shot.getHeight() / 2);
                              }

                              // A type 3 shot passes through enemies in actorPool0..actorPool11
                              // and keeps flying. It is used up only when it touches
                              // actorPool12..14 or arrowSprite. Every other shot type is used up
                              // on its first contact, whether or not the enemy died.
                              if (shot.getType() != 3 || enemyList == 12 || enemyList == 13 || enemyList == 14 || enemyList == 15) {
                                 // A type 1 shot that is not shielded records where it was used
                                 // up. If several are used up in one frame, the last one wins. It
                                 // spawns a burst only if fireRequested is set, checked at the
                                 // end.
                                 if (shot.getType() == 1 && !shot.shielded) {
                                    burstX = shot.getX() + shot.getWidth() / 2;
                                    burstY = shot.getY() + shot.getHeight() / 2;
                                 }

                                 Shot following = (Shot)shot.next();
                                 removed = true;
                                 this.releaseShot(shot);
                                 shot = following;
                                 break;
                              }
                           }
                        }

                        if (removed) {
                           break;
                        }
                     }

                     if (!removed) {
                        // bossSprite is left out of this list, so shots in it cannot be shot down
                        // by player shots or the beam. They still hit the player further below.
                        for(int enemyShotList = 0; enemyShotList < 9; ++enemyShotList) {
                           Shot other = null;
                           switch (enemyShotList) {
                              case 0:
                                 other = (Shot)this.alienQueue.next();
                                 break;
                              case 1:
                                 other = (Shot)this.debrisQueue.next();
                                 break;
                              case 2:
                                 other = (Shot)this.groundEnemyList2.next();
                                 break;
                              case 3:
                                 other = (Shot)this.explosionSprite.next();
                                 break;
                              case 4:
                                 other = (Shot)this.bombs.next();
                                 break;
                              case 5:
                                 other = (Shot)this.groundEnemyList6.next();
                                 break;
                              case 6:
                                 other = (Shot)this.groundEnemyList7.next();
                                 break;
                              case 7:
                                 other = (Shot)this.beamQueue.next();
                                 break;
                              case 8:
                                 other = (Shot)this.bossBeams.next();
                           }

                           for(; other != null; other = (Shot)other.next()) {
                              other.updateBounds();
                              if (GameUtil.overlaps(shot.screenX, shot.screenY, shot.energy, shot.hitHeight, other.screenX, other.screenY, other.energy, other.hitHeight)) {
                                 // Each side asks whether it can still hit the other's side. A
                                 // shot that cannot is destroyed. Both can be destroyed in the
                                 // same contact, but only one marker is placed, and the player
                                 // shot's marker takes priority.
                                 boolean shotDestroyed = !shot.canHit(other.getSide());
                                 boolean otherDestroyed = !other.canHit(shot.getSide());
                                 if (shotDestroyed) {
                                    this.placeMarker((byte)1, shot.getX() + shot.getWidth() / 2, shot.getY() + shot.getHeight() / 2);
                                 } else if (otherDestroyed) {
                                    this.placeMarker((byte)1, other.getX() + other.getWidth() / 2, other.getY() + other.getHeight() / 2);
                                 }

                                 if (shotDestroyed) {
                                    removed = true;
                                    Shot following = (Shot)shot.next();
                                    this.releaseShot(shot);
                                    shot = following;
                                 }

                                 if (otherDestroyed) {
                                    removed = true;
                                    // Only shooting down the enemy shot gives its points. Losing
                                    // the player shot gives none.
                                    this.score += other.points;
                                    this.releaseShot(other);
                                 }

                                 // Breaking here with removed set also happens when only the enemy
                                 // shot died. The surviving player shot is then not advanced, so
                                 // the outer loop tests it again from the first enemy list on the
                                 // next pass.
                                 if (removed) {
                                    break;
                                 }
                              }
                           }

                           if (removed) {
                              break;
                           }
                        }

                        // Advance only if this shot neither died nor destroyed anything. See the
                        // note on the enemy-shot loop for the re-check case.
                        if (!removed) {
                           shot = (Shot)shot.next();
                        }
                     }
                  }
               }

               // Player's beam weapon
               if (this.player.firing) {
                  // The beam is a fixed 2 × 100 rectangle above the player. Its x is 13 px in from
                  // player.getX() and its top is 135 px above player.getY().
                  int beamX = this.player.getX() + 15 - 2;
                  int beamY = this.player.getY() - 135;
                  // Damage scales with the frame delta, so the damage dealt per second stays the
                  // same at any frame rate. A capped 200 ms frame deals four times the damage of a
                  // 50 ms frame.
                  int damage = FixedPoint.mul(FixedPoint.fromInt(15), delta);

                  for(int list = 0; list < 16; ++list) {
                     Entity entity = null;
                     switch (list) {
                        case 0:
                           entity = this.actorPool0.next();
                           break;
                        case 1:
                           entity = this.actorPool1.next();
                           break;
                        case 2:
                           entity = this.actorPool2.next();
                           break;
                        case 3:
                           entity = this.actorPool3.next();
                           break;
                        case 4:
                           entity = this.actorPool4.next();
                           break;
                        case 5:
                           entity = this.actorPool5.next();
                           break;
                        case 6:
                           entity = this.actorPool6.next();
                           break;
                        case 7:
                           entity = this.actorPool7.next();
                           break;
                        case 8:
                           entity = this.actorPool8.next();
                           break;
                        case 9:
                           entity = this.actorPool9.next();
                           break;
                        case 10:
                           entity = this.actorPool10.next();
                           break;
                        case 11:
                           entity = this.actorPool11.next();
                           break;
                        case 12:
                           entity = this.actorPool12.next();
                           break;
                        case 13:
                           entity = this.actorPool13.next();
                           break;
                        case 14:
                           entity = this.actorPool14.next();
                           break;
                        case 15:
                           entity = this.arrowSprite.next();
                     }

                     while(entity != null) {
                        boolean removed = false;
                        entity.updateBounds();
                        if (GameUtil.overlaps(beamX, beamY, 2, 100, entity.screenX, entity.screenY, entity.energy, entity.hitHeight)) {
                           Enemy enemy = (Enemy)entity;
                           boolean alive;
                           // Shielded enemies take no beam damage but still count as hit, so they
                           // can show markers.
                           if (!enemy.shielded) {
                              enemy.health -= damage;
                              if (enemy.health <= 0) {
                                 alive = false;
                              } else {
                                 alive = true;
                              }
                           } else {
                              alive = true;
                           }

                           if (!alive) {
                              this.score += ((Enemy)entity).points;
                              ++this.hitCount;
                              this.placeMarker((byte)0, entity.getX() + entity.getWidth() / 2, entity.getY() + entity.getHeight() / 2);
                              ((Enemy)entity).destroy();
                              removed = true;
                              Entity following = entity.next();
                              this.releaseActor((Enemy)entity);
                              entity = following;
                           } else if (700L < (long)this.currentTime - ((Enemy)entity).lastHitTime) {
                              ((Enemy)entity).lastHitTime = (long)this.currentTime;
                              this.placeMarker((byte)1, beamX + 1, entity.getY() + entity.getHeight());
                           }
                        }

                        if (!removed) {
                           entity = entity.next();
                        }
                     }
                  }

                  for(int list = 0; list < 9; ++list) {
                     Shot shot = null;
                     switch (list) {
                        case 0:
                           shot = (Shot)this.alienQueue.next();
                           break;
                        case 1:
                           shot = (Shot)this.debrisQueue.next();
                           break;
                        case 2:
                           shot = (Shot)this.groundEnemyList2.next();
                           break;
                        case 3:
                           shot = (Shot)this.explosionSprite.next();
                           break;
                        case 4:
                           shot = (Shot)this.bombs.next();
                           break;
                        case 5:
                           shot = (Shot)this.groundEnemyList6.next();
                           break;
                        case 6:
                           shot = (Shot)this.groundEnemyList7.next();
                           break;
                        case 7:
                           shot = (Shot)this.beamQueue.next();
                           break;
                        case 8:
                           shot = (Shot)this.bossBeams.next();
                     }

                     while(shot != null) {
                        boolean removed = false;
                        shot.updateBounds();
                        if (GameUtil.overlaps(beamX, beamY, 2, 100, shot.screenX, shot.screenY, shot.energy, shot.hitHeight)) {
                           // Enemy shots caught in the beam lose health like enemies. A destroyed
                           // one always scores 10 and never counts toward hitCount.
                           shot.health -= damage;
                           if (shot.health <= 0) {
                              this.placeMarker((byte)1, shot.getX() + shot.getWidth() / 2, shot.getY() + shot.getHeight() / 2);
                              removed = true;
                              this.score += 10;
                              Shot following = (Shot)shot.next();
                              this.releaseShot(shot);
                              shot = following;
                           } else if (700L < (long)this.currentTime - shot.lastHitTime) {
                              shot.lastHitTime = (long)this.currentTime;
                              this.placeMarker((byte)1, beamX + 1, shot.getY() + shot.getHeight());
                           }
                        }

                        if (!removed) {
                           shot = (Shot)shot.next();
                        }
                     }
                  }
               }

               // Enemies touching the player
               for(int list = 0; list < 16; ++list) {
                  Entity entity = null;
                  switch (list) {
                     case 0:
                        entity = this.actorPool0.next();
                        break;
                     case 1:
                        entity = this.actorPool1.next();
                        break;
                     case 2:
                        entity = this.actorPool2.next();
                        break;
                     case 3:
                        entity = this.actorPool3.next();
                        break;
                     case 4:
                        entity = this.actorPool4.next();
                        break;
                     case 5:
                        entity = this.actorPool5.next();
                        break;
                     case 6:
                        entity = this.actorPool6.next();
                        break;
                     case 7:
                        entity = this.actorPool7.next();
                        break;
                     case 8:
                        entity = this.actorPool8.next();
                        break;
                     case 9:
                        entity = this.actorPool9.next();
                        break;
                     case 10:
                        entity = this.actorPool10.next();
                        break;
                     case 11:
                        entity = this.actorPool11.next();
                        break;
                     case 12:
                        entity = this.actorPool12.next();
                        break;
                     case 13:
                        entity = this.actorPool13.next();
                        break;
                     case 14:
                        entity = this.actorPool14.next();
                        break;
                     case 15:
                        entity = this.arrowSprite.next();
                  }

                  while(entity != null) {
                     boolean removed = false;
                     entity.updateBounds();
                     // Contact counts only while the enemy's top is above screenHeight minus half
                     // its height. An enemy sliding off the bottom of the screen can no longer hit
                     // the player.
                     if (GameUtil.overlaps(this.player.screenX, this.player.screenY, this.player.energy, this.player.hitHeight, entity.screenX, entity.screenY, entity.energy, entity.hitHeight) && entity.getY() < this.screenHeight - entity.getHeight() / 2) {
                        Entity following;
                        // Enemies in lists 0..11 are destroyed on contact. Lists 12..15
                        // (actorPool12..14, arrowSprite) stay alive and are not released. Their
                        // contact is counted again on every frame they keep overlapping the
                        // player.
                        if (list < 12) {
                           following = entity.next();
                           removed = true;
                        } else {
                           // following is unused for lists 12..15, because removed stays false and
                           // the walk advances normally.
                           following = null;
                        }

                        // The marker goes on the player only when this hit will cost a life,
                        // meaning no shield and no secondary weapon left. This is decided before
                        // secondaryWeapon is changed below.
                        if (!this.hasShield && this.secondaryWeapon == -1) {
                           this.placeMarker((byte)0, this.player.getX() + this.player.getWidth() / 2, this.player.getY() + this.player.getHeight() / 2);
                        } else if (list < 12) {
                           this.placeMarker((byte)0, entity.getX() + entity.getWidth() / 2, entity.getY() + entity.getHeight() / 2);
                        }

                        if (list < 12) {
                           ((Enemy)entity).destroy();
                           this.releaseActor((Enemy)entity);
                           entity = following;
                        }

                        // Unshielded hits step down the secondary weapon before costing a life.
                        // The order is 0, then 1 or 2 at random, then -1. Only a hit while at -1
                        // calls loseLife.
                        if (!this.hasShield) {
                           if (this.secondaryWeapon == -1) {
                              this.loseLife();
                              // Leaving the whole collision block skips the remaining collision
                              // checks and the burst spawn for this frame.
                              break collisions;
                           }

                           if (this.secondaryWeapon == 0) {
                              this.secondaryWeapon = (byte)GameUtil.randomBetween(1, 2);
                           } else {
                              this.secondaryWeapon = -1;
                           }
                        } else if (list < 12) {
                           // With the shield, ramming an enemy from lists 0..11 scores 100. Lists
                           // 12..15 give nothing.
                           this.score += 100;
                        }
                     }

                     if (!removed) {
                        entity = entity.next();
                     }
                  }
               }

               // Enemy shots hitting the player
               for(int list = 0; list < 10; ++list) {
                  Entity entity = null;
                  switch (list) {
                     case 0:
                        entity = this.alienQueue.next();
                        break;
                     case 1:
                        entity = this.debrisQueue.next();
                        break;
                     case 2:
                        entity = this.groundEnemyList2.next();
                        break;
                     case 3:
                        entity = this.bossSprite.next();
                        break;
                     case 4:
                        entity = this.explosionSprite.next();
                        break;
                     case 5:
                        entity = this.bombs.next();
                        break;
                     case 6:
                        entity = this.groundEnemyList6.next();
                        break;
                     case 7:
                        entity = this.groundEnemyList7.next();
                        break;
                     case 8:
                        entity = this.beamQueue.next();
                        break;
                     case 9:
                        entity = this.bossBeams.next();
                  }

                  while(entity != null) {
                     boolean removed = false;
                     entity.updateBounds();
                     // Enemy shots use the same bottom-edge rule as enemy contact.
                     if (GameUtil.overlaps(this.player.screenX, this.player.screenY, this.player.energy, this.player.hitHeight, entity.screenX, entity.screenY, entity.energy, entity.hitHeight) && entity.getY() < this.screenHeight - entity.getHeight() / 2) {
                        // An enemy shot that touches the player is always used up, whether or not
                        // the shield or the secondary weapon absorbs it.
                        Entity following = entity.next();
                        removed = true;
                        // Without the shield the marker is on the player even if the secondary
                        // weapon takes the hit. With the shield a small marker goes on the shot.
                        if (!this.hasShield) {
                           this.placeMarker((byte)0, this.player.getX() + this.player.getWidth() / 2, this.player.getY() + this.player.getHeight() / 2);
                        } else {
                           this.placeMarker((byte)1, entity.getX() + entity.getWidth() / 2, entity.getY() + entity.getHeight() / 2);
                        }

                        this.releaseShot((Shot)entity);
                        entity = following;
                        if (!this.hasShield) {
                           if (this.secondaryWeapon == -1) {
                              this.loseLife();
                              // Same exit as for enemy contact. No further collisions or burst
                              // this frame once a life is lost.
                              break collisions;
                           }

                           if (this.secondaryWeapon == 0) {
                              this.secondaryWeapon = (byte)GameUtil.randomBetween(1, 2);
                           } else {
                              this.secondaryWeapon = -1;
                           }
                        } else {
                           // A shot blocked by the shield scores 50.
                           this.score += 50;
                        }
                     }

                     if (!removed) {
                        entity = entity.next();
                     }
                  }
               }

               // A burst needs both a recorded point and fireRequested set this frame.
               if (burstX != 9999 && this.fireRequested) {
                  this.spawnBurst(burstX, burstY, false);
               }
            }
         }

         // Ten or more hits start a blast with a random mode from 1 to 3. It starts only while no
         // blast is active. hitCount is not reset here.
         if (this.blastMode == 0 && this.hitCount >= 10) {
            this.blastStartTime = (long)this.currentTime;
            this.blastMode = (byte)GameUtil.randomBetween(1, 3);
         }

      }
   }
}
