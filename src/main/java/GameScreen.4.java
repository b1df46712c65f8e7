import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {

    private Graphics graphics;
    private int screenWidth;
    private int screenHeight;
    private BitmapFont font;
    private long lastFrameTime = 0;
    public byte gameState = 0;
    private int currentTime;
    private int comboCount;
    private int bonusCount;
    private int accuracyBonus;
    public int currentScreen;
    private byte difficulty;
    private String messageText;
    private byte menuIndex;
    private long elapsedTime;
    private int spawnInterval = 300;
    private long blastStartTime;
    private long bonusTextStart;
    private byte achievementLevel;
    private long achievementStartTime;
    private byte attackState;
    private byte attackPhase;
    private long attackStartTime;
    private int maxSpawnDelay = 300;
    private Sprite hasEnemies;
    private Sprite hudShield;
    private Sprite hud;
    private Sprite rewardBurst;
    private Sprite backgroundImage;
    private EntityList alienSprite;
    private EntityList alienSpriteB;
    private EntityList asteroidSprite;
    private EntityList bulletSprite;
    private EntityList alienQueue;
    private EntityList debrisQueue;
    private EntityList groundEnemyList2;
    private EntityList bossSprite;
    private EntityList explosions;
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
    private LaserShip player;
    private Sprite shieldSprite;
    private int lives;
    private int score;
    private int displayScore;
    private int hitCount;
    private boolean hasShield;
    private boolean inCooldown;
    public boolean bossFlag;
    public boolean firePressed;
    public byte formation = 0;
    public byte formationStep = 5;
    public byte blastMode = 0;

    private int accumulator;
    private int frameStep;
    private int stage;
    public int currentLevel = -1;

    private void paintGame() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // The background's source row counts down from 512 as the accumulator grows, which scrolls
        // the image.
        ArrayUtil.drawBackground(graphics, backgroundImage, 0, 512 - MathUtil.toInt(accumulator), screenWidth, screenHeight);
        // Draw each entity list by walking its linked nodes
        for (Entity node = beamListA.getNext(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = beamListB.getNext(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = beamListC.getNext(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = beamListD.getNext(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = beamListE.getNext(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = beamListF.getNext(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = beamListG.getNext(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = beamListH.getNext(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = arcSprite.getNext(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = beamListJ.getNext(); node != null; node = node.getNext()) node.draw(graphics);

        for (Entity node = actorPool0.getNext(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = actorPool1.getNext(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = actorPool2.getNext(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = actorPool3.getNext(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = actorPool4.getNext(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = actorPool5.getNext(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = actorPool6.getNext(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = actorPool7.getNext(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = actorPool8.getNext(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = actorPool9.getNext(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = actorPool10.getNext(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = actorPool11.getNext(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = actorPool12.getNext(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = actorPool13.getNext(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = actorPool14.getNext(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = arrowSprite.getNext(); node != null; node = node.getNext()) node.draw(graphics);

        // Draw player and its shield
        if (!inCooldown) {
            if (hasShield) {
                // Centres the 48 px shield on the player, whatever the player's own size.
                int drawX = player.getX() - (48 - player.getWidth()) / 2;
                int drawY = player.getY() - (48 - player.getHeight()) / 2;
                // The shield shifts 4 px only when exactly one of firePressed and bossFlag is set.
                // With both set or both clear it stays centred.
                if (firePressed && !bossFlag) {
                    drawX += 4;
                } else if (bossFlag && !firePressed) {
                    drawX -= 4;
                }
                shieldSprite.drawAt(graphics, drawX, drawY);
            }
            player.draw(graphics);
        }

        for (Entity node = barrierQueue.getNext(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = bulletListB.getNext(); node != null; node = node.getNext()) node.draw(graphics);

        for (Entity node = alienQueue.getNext(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = debrisQueue.getNext(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = groundEnemyList2.getNext(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = bossSprite.getNext(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = explosions.getNext(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = bombs.getNext(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = groundEnemyList6.getNext(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = groundEnemyList7.getNext(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = beamQueue.getNext(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = bossBeams.getNext(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = alienSprite.getNext(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = alienSpriteB.getNext(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = asteroidSprite.getNext(); node != null; node = node.getNext()) node.draw(graphics);
        for (Entity node = bulletSprite.getNext(); node != null; node = node.getNext()) node.draw(graphics);

        // Draw info bar at top
        int barX = 0;
        // A do-while always draws at least one 15 px tile. It tiles until the screen width is
        // covered, and the last tile may overhang the right edge.
        do {
            hasEnemies.drawAt(graphics, barX, 0);
            barX += 15;
        } while (barX < screenWidth);

        // Draw life icons
        int lifeX = 1;
        // Frame 0 must be reset each paint, because the formation icon below leaves hudShield on
        // another frame. A formation above 3 therefore keeps frame 0 as well.
        hudShield.setFrame(0);
        int livesRemaining = lives;
        // Life icons are placed 13 px apart from x = 1. Zero or negative lives draw none.
        for (int i = 0; i < livesRemaining; i++) {
            hudShield.drawAt(graphics, lifeX, 0);
            lifeX += 13;
        }

        int scoreX = screenWidth - 2;
        // In gameState 4 the shown value is displayScore rather than score.
        if (gameState == 4) {
            font.drawInt(graphics, displayScore, scoreX, 3);
        } else {
            font.drawInt(graphics, score, scoreX, 3);
        }

        // Draw the icon chosen by formation and its counter
        if (formation != 0) {
            // Formation 1 to 3 picks the matching icon frame. The counter is drawn beside the icon
            // at a fixed x.
            switch (formation) {
                case 1:
                    hudShield.setFrame(1);
                    break;
                case 2:
                    hudShield.setFrame(2);
                    break;
                case 3:
                    hudShield.setFrame(3);
                    break;
                default:
                    break;
            }
            hudShield.drawAt(graphics, 79, 0);
            font.drawString(graphics, Integer.toString(formationStep), 95, 3);
        }

        // Draw boss health bar on boss levels, otherwise the hit counter bar
        if (stage == -1 || stage == -3 || stage == -5 || stage == -7) {
            // Boss health bar
            Actor boss = (Actor) arrowSprite.getNext();
            if (boss != null) {
                hud.drawAt(graphics, 0, 15);
                rewardBurst.setFrame(1);
                // Scales health against maxHealth to a count of ten bars, plus one. For example,
                // 45 of 100 gives 4 + 1 = 5 bars. Full health gives 11, which is clamped to 10.
                // Any health left below a tenth still shows one bar.
                int healthBars = MathUtil.toInt(MathUtil.divide(
                        MathUtil.multiplyLong((long) boss.health, (long) MathUtil.toFixed(10)), boss.maxHealth)) + 1;
                if (healthBars > 10) {
                    healthBars = 10;
                }
                for (int j = 0; j < healthBars; j++) {
                    rewardBurst.drawAt(graphics, 2 + j * 5, 16);
                }
            }
        } else if (blastMode == 0) {
            hud.drawAt(graphics, 0, 15);
            rewardBurst.setFrame(0);
            // One 5 px segment per hit from x = 2. The count is not clamped here, unlike the boss
            // bar.
            for (int j = 0; j < hitCount; j++) {
                rewardBurst.drawAt(graphics, 2 + j * 5, 16);
            }
        }

        // Draw the current message, flashing unless it is type 1
        if (difficulty != 0 && difficulty != 1) {
            // The message state is advanced here in the paint path, so flash timing depends on how
            // often paintGame runs. The step advances once per spawnInterval ms.
            if (spawnInterval < currentTime - elapsedTime) {
                menuIndex++;
                elapsedTime = currentTime;
            }
            // The message is drawn on steps 0, 2, 4 and 6 and cleared at step 7. With 300 ms steps
            // it blinks four times over about 2.1 s.
            if (menuIndex > 6) {
                difficulty = 0;
            } else if (menuIndex % 2 == 0) {
                int msgX = (screenWidth - font.measureWidth(messageText)) / 2;
                int msgY = screenHeight / 2;
                font.drawString(graphics, messageText, msgX, msgY);
            }
        } else if (difficulty == 1) {
            int msgX = (screenWidth - font.measureWidth(messageText)) / 2;
            int msgY = screenHeight / 2;
            font.drawString(graphics, messageText, msgX, msgY);
        }

        // Draw blast mode name
        if (blastMode != 0) {
            // The shift binds tighter than the comparison, so this reads (spawnInterval * 2) <
            // elapsed. With 300 the name shows for the first 300 ms of each 600 ms cycle. Past 600
            // ms the cycle restarts and nothing is drawn that frame.
            if (spawnInterval << 1 < currentTime - blastStartTime) {
                blastStartTime = currentTime;
            } else if (spawnInterval >= currentTime - blastStartTime) {
                String blastName = null;
                switch (blastMode) {
                    case 1:
                        blastName = "RADIAL BLAST";
                        break;
                    case 2:
                        blastName = "HORIZONTAL BLAST";
                        break;
                    case 3:
                        blastName = "VERTICAL BLAST";
                        break;
                    default:
                        break;
                }
                font.drawString(graphics, blastName, 2, 17);
            }
        }

        // Draw low shield warning
        if (attackState != 0 && difficulty != 1) {
            if (maxSpawnDelay < currentTime - attackStartTime) {
                attackPhase++;
                attackStartTime = currentTime;
            }
            if (attackPhase > 6) {
                attackState = 0;
            } else if (attackPhase % 2 == 0) {
                int msgX = (screenWidth - font.measureWidth("SHIELD LEVEL LOW!")) / 2;
                // It is drawn 30 px below centre so it does not overlap the centred message.
                int msgY = screenHeight / 2 + 30;
                font.drawString(graphics, "SHIELD LEVEL LOW!", msgX, msgY);
            }
        }

        // Draw level/boss level transition text
        if (currentTime - bonusTextStart < 3000) {
            String levelText;
            if (stage == -2) {
                levelText = "BONUS LEVEL 1";
            } else if (stage == -4) {
                levelText = "BONUS LEVEL 2";
            } else if (stage == -6) {
                levelText = "BONUS LEVEL 3";
            } else if (stage == -8) {
                levelText = "BONUS LEVEL 4";
            } else if (stage == -1) {
                levelText = "BOSS LEVEL 1";
            } else if (stage == -3) {
                levelText = "BOSS LEVEL 2";
            } else if (stage == -5) {
                levelText = "BOSS LEVEL 3";
            } else if (stage == -7) {
                levelText = "BOSS LEVEL 4";
            } else if (stage == -99) {
                levelText = "WELL DONE COMMANDER!";
            } else {
                levelText = "LEVEL " + stage;
            }
            // A stage of -999 shows no text at all.
            if (stage != -999) {
                int msgX = (screenWidth - font.measureWidth(levelText)) / 2;
                int msgY = screenHeight / 2 + 10;
                font.drawString(graphics, levelText, msgX, msgY);
            }
        }

        // Draw achievement message
        if (achievementLevel != 0 && currentTime - achievementStartTime < 3000) {
            String title = "";
            String reward = "";
            switch (achievementLevel) {
                case 1:
                    // For level 1 the second line depends on whether any lives remain.
                    title = "INSUFFICIENT ACHIEVEMENT";
                    if (lives > 0) {
                        reward = "TRY AGAIN";
                    } else {
                        reward = "SORRY";
                    }
                    break;
                case 2:
                    title = "GOOD ACHIEVEMENT";
                    reward = "+1000 POINTS";
                    break;
                case 3:
                    title = "RESPECTABLE ACHIEVEMENT";
                    reward = "+2000 POINTS";
                    break;
                case 4:
                    title = "EXCELLENT ACHIEVEMENT";
                    reward = "+3000 POINTS";
                    break;
                case 5:
                    title = "PERFECT ACHIEVEMENT";
                    reward = "+4000 POINTS";
                    break;
                case 6:
                    title = "COMMANDER'S ACHIEVEMENT";
                    reward = "+5000 POINTS";
                    break;
                case 7:
                    title = "SPACEKNIGHT'S ACHIEVEMENT";
                    reward = "+10000 POINTS";
                    break;
                case 8:
                    title = "SPACELORD'S ACHIEVEMENT";
                    reward = "+25000 POINTS";
                    break;
                case 9:
                    title = "SPACEMASTER'S ACHIEVEMENT";
                    reward = "+50000 POINTS";
                    break;
                case 10:
                    title = "GRANDMASTER'S ACHIEVEMENT";
                    reward = "+100000 POINTS";
                    break;
                default:
                    break;
            }
            // Lines are centred by width. Text wider than the screen gets a negative x and is
            // clipped on both sides.
            int msgX = (screenWidth - font.measureWidth(title)) / 2;
            int msgY = screenHeight / 4;
            font.drawString(graphics, title, msgX, msgY);
            msgX = (screenWidth - font.measureWidth(reward)) / 2;
            msgY = screenHeight / 4 + 10;
            font.drawString(graphics, reward, msgX, msgY);
        }

        // Pushes the off-screen buffer to the display. It must come after all drawing, or the last
        // items would not appear this frame.
        flushGraphics();
    }

    /**
     * Draws the bonus tally. It advances currentTime and the scroll by real elapsed time just as
     * paintDemoScreen does.
     */
    private void paintBonusScreen() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);

        int timeDelta = (int) (System.currentTimeMillis() - lastFrameTime);
        lastFrameTime = System.currentTimeMillis();
        currentTime += timeDelta;
        // Scroll the background in fixed-point units
        accumulator += MathUtil.multiply(frameStep, timeDelta);
        // Once the scroll passes 512 + screenHeight it wraps back by 512 and keeps only the
        // whole-pixel part. With screenHeight 320, 833 becomes 321.
        if (MathUtil.toInt(accumulator) > 512 + screenHeight) {
            accumulator = MathUtil.toFixed(MathUtil.toInt(accumulator) - 512);
        }

        ArrayUtil.drawBackground(graphics, backgroundImage, 0, 512 - MathUtil.toInt(accumulator), screenWidth, screenHeight);

        // Draw info bar at top
        int barX = 0;
        do {
            hasEnemies.drawAt(graphics, barX, 0);
            barX += 15;
        } while (barX < screenWidth);

        // Draw bonus screen title
        String title = "GAME BONUSES";
        int titleX = (screenWidth - font.measureWidth(title)) / 2;
        font.drawString(graphics, title, titleX, 3);

        // Draw bonus point rows
        int rowY = screenHeight / 4;
        font.drawString(graphics, "--------- BONUS POINTS --------", 5, rowY);

        rowY += 10;
        font.drawString(graphics, "KILL PERCENTAGE", 5, rowY);
        int rightAlignX = screenWidth - 5;
        font.drawStringRight(graphics, Integer.toString(accuracyBonus) + " x 100", rightAlignX, rowY);

        rowY += 10;
        font.drawString(graphics, "PERFECTS", 5, rowY);
        rightAlignX = screenWidth - 5;
        font.drawStringRight(graphics, Integer.toString(comboCount) + " x 1000", rightAlignX, rowY);

        rowY += 10;
        font.drawString(graphics, "SPECIAL ACHIEVEMENTS", 5, rowY);
        rightAlignX = screenWidth - 5;
        font.drawStringRight(graphics, Integer.toString(bonusCount) + " x 10000", rightAlignX, rowY);

        rowY += 10;
        font.drawString(graphics, "INVASIONS DESTROYED", 5, rowY);
        rightAlignX = screenWidth - 5;
        font.drawStringRight(graphics, Integer.toString(currentScreen) + " x 100000", rightAlignX, rowY);

        rowY += 10;
        font.drawString(graphics, "-----------------------------", 5, rowY);

        rowY += 10;
        font.drawString(graphics, "SUM BONUS POINTS", 5, rowY);
        rightAlignX = screenWidth - 5;
        // Matches the four rows above. For example, 85, 2, 1 and 0 give 8500 + 2000 + 10000 =
        // 20500.
        int totalBonus = accuracyBonus * 100 + comboCount * 1000
                + bonusCount * 10000 + currentScreen * 100000;
        font.drawInt(graphics, totalBonus, rightAlignX, rowY);

        rowY += 10;
        font.drawString(graphics, "TOTAL SCORE", 5, rowY);
        rightAlignX = screenWidth - 5;
        // The total shown is score as it stands; totalBonus is not added to it here.
        font.drawInt(graphics, score, rightAlignX, rowY);

        flushGraphics();
    }

    private void paintDemoScreen() {
        // The first call only records the time and draws nothing. This keeps the first delta from
        // being measured against a zero start time.
        if (lastFrameTime == 0) {
            lastFrameTime = System.currentTimeMillis();
            return;
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);

        int timeDelta = (int) (System.currentTimeMillis() - lastFrameTime);
        lastFrameTime = System.currentTimeMillis();
        currentTime += timeDelta;
        // Scroll the background in fixed-point units
        accumulator += MathUtil.multiply(frameStep, timeDelta);
        if (MathUtil.toInt(accumulator) > 512 + screenHeight) {
            accumulator = MathUtil.toFixed(MathUtil.toInt(accumulator) - 512);
        }

        ArrayUtil.drawBackground(graphics, backgroundImage, 0, 512 - MathUtil.toInt(accumulator), screenWidth, screenHeight);

        // Draw info bar at top
        int barX = 0;
        do {
            hasEnemies.drawAt(graphics, barX, 0);
            barX += 15;
        } while (barX < screenWidth);

        // Draw demo screen content
        String title = "DEMO";
        int titleX = (screenWidth - font.measureWidth(title)) / 2;
        font.drawString(graphics, title, titleX, 3);

        int rowY = screenHeight / 4 - 10;
        font.drawString(graphics, "-----------------------------", 5, rowY);

        rowY += 10;
        titleX = (screenWidth - font.measureWidth("THANK YOU FOR")) / 2;
        font.drawString(graphics, "THANK YOU FOR", titleX, rowY);

        rowY += 10;
        titleX = (screenWidth - font.measureWidth("PLAYING THE DEMO!")) / 2;
        font.drawString(graphics, "PLAYING THE DEMO!", titleX, rowY);

        rowY += 20;
        titleX = (screenWidth - font.measureWidth("The full game contains")) / 2;
        font.drawString(graphics, "The full game contains", titleX, rowY);

        rowY += 10;
        titleX = (screenWidth - font.measureWidth("48 levels")) / 2;
        font.drawString(graphics, "48 levels", titleX, rowY);

        rowY += 10;
        titleX = (screenWidth - font.measureWidth("4 bosses")) / 2;
        font.drawString(graphics, "4 bosses", titleX, rowY);

        rowY += 10;
        titleX = (screenWidth - font.measureWidth("and unlimited invasions!")) / 2;
        font.drawString(graphics, "and unlimited invasions!", titleX, rowY);

        rowY += 10;
        font.drawString(graphics, "-----------------------------", 5, rowY);

        rowY += 20;
        titleX = (screenWidth - font.measureWidth("GET THE FULL GAME FROM")) / 2;
        font.drawString(graphics, "GET THE FULL GAME FROM", titleX, rowY);

        rowY += 10;
        titleX = (getWidth() - font.measureWidth("www.studio.example")) / 2;
        font.drawString(graphics, "www.studio.example", titleX, rowY);

        rowY += 10;
        titleX = (getWidth() - font.measureWidth("or")) / 2;
        font.drawString(graphics, "or", titleX, rowY);

        rowY += 10;
        titleX = (getWidth() - font.measureWidth("wap.studio.example")) / 2;
        font.drawString(graphics, "wap.studio.example", titleX, rowY);

        flushGraphics();
    }

    public final void setMessage(byte type, String prefix, String name) {
        // A repeat of type 13 or 14 while it is already showing is ignored, so it does not restart
        // its flash cycle. Any other type, even the same one again, restarts the cycle below.
        if (difficulty == type && (type == 13 || type == 14)) {
            return;
        }
        // Setting the type also resets the flash step and its start time that paintGame uses to
        // blink and expire the message.
        difficulty = type;
        menuIndex = 0;
        elapsedTime = currentTime;
        String baseText = null;
        StringBuffer sb = new StringBuffer();
        switch (difficulty) {
            case 1:
                baseText = "GAME OVER";
                break;
            case 2:
                baseText = "SHIELD";
                break;
            case 3:
                baseText = "BONUS LIFE";
                break;
            case 4:
                baseText = "DOUBLE FIRE";
                break;
            case 5:
                baseText = "TRIPLE FIRE";
                break;
            case 6:
                baseText = "QUAD FIRE";
                break;
            case 7:
                baseText = "BONUS POINTS";
                break;
            case 8:
                baseText = "BONUS SPEED";
                break;
            case 9:
                baseText = "BONUS WEAPON";
                break;
            case 10:
                baseText = "HOMING MISSILE";
                break;
            case 11:
                baseText = "LASER GUN";
                break;
            case 12:
                baseText = "ELECTRO LINE";
                break;
            case 13:
                baseText = "NO ALTERNATE WEAPON";
                break;
            case 14:
                baseText = "NO SPECIAL WEAPON";
                break;
            case 15:
                baseText = "WARNING! INCOMING ALIEN SHIPS!";
                break;
            case 16:
                baseText = "WARNING! METEORSTORM!";
                break;
            case 17:
                baseText = "JUST WARMING UP";
                break;
            case 18:
                baseText = "ARE YOU READY?";
                break;
            case 19:
                baseText = "GETTING A BIT WARMER";
                break;
            case 20:
                baseText = "KAMIKAZE";
                break;
            case 21:
                baseText = "SPACE INVADERS ARE BACK!";
                break;
            case 22:
                baseText = "DEJA VU...";
                break;
            case 24:
                baseText = "PREPARE FOR THE NEXT INVASION";
                break;
            default:
                break;
        }
        // Both prefix and name must be non-null, because length() is called on them. An empty
        // prefix or name adds no extra space.
        if (prefix.length() != 0) {
            sb.append(prefix);
            sb.append(" ");
        }
        sb.append(baseText);
        if (name.length() != 0) {
            sb.append(" ");
            sb.append(name);
        }
        messageText = sb.toString();
    }

}
