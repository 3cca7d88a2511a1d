import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
	// Singleton instance
	private static GameCanvas instance;
	
	private int frameCount = 0;
	private Font font;
	private boolean paused2;
	private int screenWidth;
    
    private Image npc0Sprite, npc1Sprite, cloudImage, npc3Sprite, npc4Sprite, npc5Sprite, fireImage, iceImage, npc8Sprite, lightImage, npc1AltSprite, npc2AltSprite, gateImage, npc3AltSprite, npc4AltSprite, npc6AltSprite, magicImage, npc8AltSprite;
    /**
     * Entities live in parallel arrays of 30 slots that share one index. Every array here and the
     * loop bounds in addEntity and paintEntities must stay at 30 together.
     */
    private boolean[] enemyAlive = new boolean[30]; 
	private int[] npcType = new int[30]; // NPC type   
	private int[] enemyX = new int[30]; // X position
    private int[] enemyY2 = new int[30]; // Y position
    private int[] npcSpeed = new int[30];
	
    private int[] npcFallSpeed = new int[30];
    private int[] npcHealth = new int[30];
    
    // Type 1
    private boolean[] alt1Flags = new boolean[30]; private int[] alt1Frame = new int[30];
    private int[] frame1 = new int[30];
    // Type 2
    private boolean[] alt2Flags = new boolean[30];
    
    // Type 3
    private boolean[] alt3Flags = new boolean[30]; private int[] alt3Frame = new int[30];
    private int[] frame3 = new int[30]; 
 
    // Type 4
    private boolean[] npcJumpRight = new boolean[30]; private boolean[] mode4Flags = new boolean[30]; private int[] mode4SubFrame = new int[30]; 
    private int[] sub4Frame = new int[30];
    private int[] mode4Frame = new int[30]; 
    private int[] frame4 = new int[30];
     
    // Type 5
    private boolean[] alt5Flags = new boolean[30]; private int[] alt5Frame = new int[30];
    private int[] frame5 = new int[30];

    // Type 6    
  	private boolean[] npcChasesLeft = new boolean[30]; private boolean[] mode6Flags = new boolean[30]; private int[] sub6Frame = new int[30]; 
  	private int[] sub6Counter = new int[30];
  	private int[] mode6Frame = new int[30]; private int[] frame6 = new int[30];
 
    // Type 7
    private boolean[] npcShootLeft = new boolean[30]; private boolean[] mode7Flags = new boolean[30];private int[] sub7Frame = new int[30]; 
    private int[] frame7 = new int[30];
    
    // Type 8
    private boolean[] npcFireLeft = new boolean[30];private boolean[] mode8Flags = new boolean[30];private int[] sub8Frame = new int[30]; 
    private int[] frame8 = new int[30];
    
    // Type 9
    private boolean[] mode9Flags = new boolean[30];private int[] mode9SubFrame = new int[30];private int[] sub9Frame = new int[30]; 
    private int[] mode9Frame = new int[30];private int[] frame9 = new int[30];
    
	/**
	 * Puts the entity in the lowest slot whose enemyAlive is false. When all 30 slots are taken
	 * the call changes nothing and the entity is dropped without notice. The per-type counters and
	 * flags of the chosen slot are left as they were, so a reused slot carries on the previous
	 * occupant's animation state.
	 */
	private void addEntity(int type, int x, int y, int speed, int fallSpeed, int health) 
	   { 
	       for (int i = 0; i < 30; i++) { 
	           if (!enemyAlive[i]) { 
	               enemyAlive[i] = true; 
	               npcType[i] = type; 
	               enemyX[i] = x; 
	               enemyY2[i] = y; 
	               npcSpeed[i] = speed; 
	               npcFallSpeed[i] = fallSpeed; 
	               npcHealth[i] = health; 
	               break; 
	           } 
	       } 
	   }
	
	/**
	 * Draws every live slot with the frame chosen by its type and flags, advancing the matching
	 * counter as it goes, so each call is also an animation step. Each entity replaces the clip,
	 * and the last entity's clip is still set when this returns. Types outside 1 to 9 draw
	 * nothing.
	 */
	private void paintEntities(Graphics g) {
		for (int i = 0; i < 30; i++) {
		    if (enemyAlive[i]) { // Check if dead or alive
		       // Each sprite sheet is a horizontal strip: clip to one frame, then shift the strip left to show the wanted frame
		       switch (npcType[i]) {
		       // Both sheets for a type are loaded the first time an entity of that type is
		       // painted and are kept in fields for later paints. A load failure is only printed.
		       case 1:
		           try {
		             if (npc0Sprite == null) npc0Sprite = Image.createImage("/npc0.png");
		             if (lightImage == null) lightImage = Image.createImage("/npc0a.png");
		           } catch (IOException ex1) {
		               ex1.printStackTrace();
		           }

		         // The clip is one third of the normal sheet wide, so the alternate sheet drawn
		         // inside it must have frames of the same width. With a 96-pixel strip each frame
		         // is 32 wide, and drawing at x - 64 puts pixels 64 to 95, the third frame, in the
		         // 32-pixel window at x.
		         g.setClip(enemyX[i], enemyY2[i], npc0Sprite.getWidth() / 3, npc0Sprite.getHeight());
		         
		     	if (alt1Flags[i]) { // Alt Sprite Type 1
		         	alt1Frame[i]++; 
		         	// Anchor 0 places the image's top-left corner at the given point, which the
		         	// negative strip offset relies on.
		         	if (alt1Frame[i] < 2) { g.drawImage(lightImage, enemyX[i] - (lightImage.getWidth() / 3) * 2, enemyY2[i], 0); }
		         	else if (alt1Frame[i] < 3) { g.drawImage(lightImage, enemyX[i] - (lightImage.getWidth() / 3) * 1, enemyY2[i], 0); }
		         	else { g.drawImage(lightImage, enemyX[i] - (lightImage.getWidth() / 3) * 0, enemyY2[i], 0); alt1Frame[i] = 0; }
		         } else {  // Normal Sprite Type  
		        	 frame1[i]++; 
		             // The counter advances once per paint. Values 1, 2 and 3 show frames 0, 1 and
		             // 2, and the third step resets it to 0, so the cycle lasts three paints and
		             // its speed follows the repaint rate.
		             if (frame1[i] < 2) { g.drawImage(npc0Sprite, enemyX[i] - (npc0Sprite.getWidth() / 3) * 0, enemyY2[i], 0); }
		             else if (frame1[i] < 3) { g.drawImage(npc0Sprite, enemyX[i] - (npc0Sprite.getWidth() / 3) * 1, enemyY2[i], 0); }
		             else { g.drawImage(npc0Sprite, enemyX[i] - (npc0Sprite.getWidth() / 3) * 2, enemyY2[i], 0); frame1[i] = 0; }
		         }
		         break;
		         
		       case 2:
		           try {
		             if (npc1Sprite == null){ npc1Sprite = Image.createImage("/npc1.png"); }
		             if (npc1AltSprite == null){ npc1AltSprite = Image.createImage("/npc1a.png");}
		           } catch (IOException ex2) {
		               ex2.printStackTrace();
		           }
		     	
		         // Two frames per strip. The clip is half the normal sheet's width, and the
		         // alternate sheet must match it.
		         g.setClip(enemyX[i], enemyY2[i], npc1Sprite.getWidth()/2, npc1Sprite.getHeight());
		         
		         // Type 2 has no counter. Each paint picks its frame from isBlocked for a 20 by 20
		         // box at the entity's position, and the two sheets use opposite halves for the
		         // same result.
		         if (alt2Flags[i]) { // Alt Sprite Type 2
		             if(isBlocked(enemyX[i], enemyY2[i], 20, 20)) { g.drawImage(npc1AltSprite, enemyX[i] - (npc1AltSprite.getWidth() /2) * 1, enemyY2[i], 0);
		         	     } else {
		         	    	 g.drawImage(npc1AltSprite, enemyX[i] - (npc1AltSprite.getWidth() /2) * 0, enemyY2[i], 0); }
		         } else { 
		        	 if(isBlocked(enemyX[i], enemyY2[i], 20, 20)) { g.drawImage(npc1Sprite, enemyX[i] - (npc1Sprite.getWidth() / 2) * 0, enemyY2[i], 0);
		        	        } else { g.drawImage(npc1Sprite, enemyX[i] - (npc1Sprite.getWidth() / 2) * 1, enemyY2[i], 0); } } 
		         break;

		       case 3:
		           try {
		             if (cloudImage == null) cloudImage = Image.createImage("/npc2.png");
		             if (npc2AltSprite == null) npc2AltSprite = Image.createImage("/npc2a.png");
		           } catch (IOException ex3) {
		               ex3.printStackTrace();
		           }

		        	g.setClip(enemyX[i], enemyY2[i], cloudImage.getWidth() / 3, cloudImage.getHeight());
		         if (alt3Flags[i]) {
		     		alt3Frame[i]++;
		         	if (alt3Frame[i] < 2) { g.drawImage(cloudImage, enemyX[i] - (cloudImage.getWidth() / 3) * 0, enemyY2[i], 0); }
		         	else if (alt3Frame[i] < 3) { g.drawImage(cloudImage, enemyX[i] - (cloudImage.getWidth() / 3) * 1, enemyY2[i], 0); }
		         	else { g.drawImage(cloudImage, enemyX[i] - (cloudImage.getWidth() / 3) * 2, enemyY2[i], 0); alt3Frame[i] = 0; }
		         } else { 
		        	 frame3[i]++;
		         	if (frame3[i] < 2) { g.drawImage(npc2AltSprite, enemyX[i] - (npc2AltSprite.getWidth() / 3) * 0, enemyY2[i], 0); }
		             else if (frame3[i] < 3) { g.drawImage(npc2AltSprite, enemyX[i] - (npc2AltSprite.getWidth() / 3) * 1, enemyY2[i], 0); }
		         	else { g.drawImage(npc2AltSprite, enemyX[i] - (npc2AltSprite.getWidth() / 3) * 2, enemyY2[i], 0); frame3[i] = 0; }}  break;
         
		       case 4:
		           try {
		             if (npc3Sprite == null) npc3Sprite = Image.createImage("/npc3.png");
		             if (npc3AltSprite == null) npc3AltSprite = Image.createImage("/npc3a.png");
		           } catch (IOException ex4) {
		               ex4.printStackTrace();
		           }

		         // Five frames per strip, so each frame is a fifth of the normal sheet's width.
		         g.setClip(enemyX[i], enemyY2[i], npc3Sprite.getWidth() / 5, npc3Sprite.getHeight());
		         
		         // Type 4 plays two-frame toggles out of a five-frame strip. npcJumpRight chooses
		         // the normal sheet, otherwise the alternate one. mode4Flags gives frames 3 and 4
		         // on the normal sheet but 0 and 1 on the alternate, and clearing it swaps these.
		         // Each of the four combinations keeps its own counter.
		         if (mode4Flags[i]) {
		        	 if (npcJumpRight[i]) {
		        		 mode4SubFrame[i]++;
		        		 if (mode4SubFrame[i] < 2) { g.drawImage(npc3Sprite, enemyX[i] - (npc3Sprite.getWidth() / 5) * 3, enemyY2[i], 0); }
		        		 else { g.drawImage(npc3Sprite, enemyX[i] - (npc3Sprite.getWidth() / 5) * 4, enemyY2[i], 0); mode4SubFrame[i] = 0; }
		        	 } else {
		        		 mode4Frame[i]++;
		        		 if (mode4Frame[i] < 2) { g.drawImage(npc3AltSprite, enemyX[i] - (npc3AltSprite.getWidth() / 5) * 0, enemyY2[i], 0); }
		        		 else { g.drawImage(npc3AltSprite, enemyX[i] - (npc3AltSprite.getWidth() / 5) * 1, enemyY2[i], 0); mode4Frame[i] = 0; } } } 
		         else {
		        	 if (npcJumpRight[i]) {
		        		 sub4Frame[i]++;
		         if (sub4Frame[i] < 2) { g.drawImage(npc3Sprite, enemyX[i] - (npc3Sprite.getWidth() / 5) * 0, enemyY2[i], 0); }
		         else { g.drawImage(npc3Sprite, enemyX[i] - (npc3Sprite.getWidth() / 5) * 1, enemyY2[i], 0); sub4Frame[i] = 0; }
		        	 } else {
		        		 frame4[i]++;
		        		 if (frame4[i] < 2) { g.drawImage(npc3AltSprite, enemyX[i] - (npc3AltSprite.getWidth() / 5) * 3, enemyY2[i], 0); }
		                 else { g.drawImage(npc3AltSprite, enemyX[i] - (npc3AltSprite.getWidth() / 5) * 4, enemyY2[i], 0); frame4[i] = 0; } } }
		         break;
		         
		         case 5:
		     	    try {
		                if (npc4Sprite == null)npc4Sprite = Image.createImage("/npc4.png");
		                if (npc4AltSprite == null) npc4AltSprite =Image.createImage("/npc4a.png");
		     	    } catch (IOException ex2) {
		                ex2.printStackTrace();
		            }
		         	         
		         // Four frames per strip, with the clip sized from the normal sheet.
		         g.setClip(enemyX[i], enemyY2[i], npc4Sprite.getWidth() / 4, npc4Sprite.getHeight());
		         
		     	if (alt5Flags[i]) {
		     		alt5Frame[i]++;
		         	if (alt5Frame[i] < 2) { g.drawImage(npc4Sprite, enemyX[i] - (npc4AltSprite.getWidth() / 4) * 0, enemyY2[i], 0); }
		         	else if (alt5Frame[i] < 3) { g.drawImage(npc4Sprite, enemyX[i] - (npc4AltSprite.getWidth() / 4) * 1, enemyY2[i], 0); }
		         	else { g.drawImage(npc4Sprite, enemyX[i] - (npc4AltSprite.getWidth() / 4) * 3, enemyY2[i], 0); alt5Frame[i] = 0; }
		         } else {
		        	 frame5[i]++;
		         	if (frame5[i] < 2) { g.drawImage(npc4AltSprite, enemyX[i] - (npc4AltSprite.getWidth() / 4) * 3, enemyY2[i], 0); }
		             else if (frame5[i] < 3) { g.drawImage(npc4AltSprite, enemyX[i] - (npc4AltSprite.getWidth() / 4) * 2, enemyY2[i], 0); }
		         	else { g.drawImage(npc4AltSprite, enemyX[i] - (npc4AltSprite.getWidth() / 4) * 0, enemyY2[i], 0); frame5[i] = 0; }
		         }  break;
		         
		       case 6: 
		           try { 
		                 if (npc5Sprite == null) npc5Sprite = Image.createImage("/npc5.png"); 
		                 if (gateImage == null) gateImage = Image.createImage("/npc5a.png");
		               } catch (IOException ex4) { 
		                   ex4.printStackTrace(); 
		               } 

		        	  // Seven frames per strip, so the clip is one seventh of the normal sheet's
		        	  // width.
		        	  g.setClip(enemyX[i], enemyY2[i], npc5Sprite.getWidth() / 7, npc5Sprite.getHeight()); 

		        	  if(mode6Flags[i]) {
		        		  if (npcChasesLeft[i]) { 
		        			  sub6Frame[i]++; 
		                     if (sub6Frame[i] < 2) { g.drawImage(npc5Sprite, enemyX[i] - (npc5Sprite.getWidth() / 7) * 5, enemyY2[i], 0); } 
		                     else { g.drawImage(npc5Sprite, enemyX[i] - (npc5Sprite.getWidth() / 7) * 6, enemyY2[i], 0); sub6Frame[i] = 0; }                   	                                                          
		                      } else {
		                 	 if (mode6Frame[i] < 5) { g.drawImage(gateImage, enemyX[i] - (gateImage.getWidth() / 7) * 0, enemyY2[i], 0); }
		                 	 else { g.drawImage(gateImage, enemyX[i] - (gateImage.getWidth() / 7) * 1, enemyY2[i], 0); mode6Frame[i] = 0; }}
		                     } else {
		                  
		        	 // The chase cycle runs frames 3, 2, 1, 2 over four paints, sweeping back
		        	 // through the middle frame before it restarts.
		        	 if (npcChasesLeft[i]) {
		        	        sub6Counter[i]++; 
		                     if (sub6Counter[i] < 2) { g.drawImage(npc5Sprite, enemyX[i] - (npc5Sprite.getWidth() / 7) * 3, enemyY2[i], 0); } 
		                     else if(sub6Counter[i] < 3) { g.drawImage(npc5Sprite, enemyX[i] - (npc5Sprite.getWidth() / 7) * 2, enemyY2[i], 0); } 
		                     else if(sub6Counter[i] < 4) { g.drawImage(npc5Sprite, enemyX[i] - (npc5Sprite.getWidth() / 7) * 1, enemyY2[i], 0); } 
		                     else { g.drawImage(npc5Sprite, enemyX[i] - (npc5Sprite.getWidth() / 7) * 2, enemyY2[i], 0); sub6Counter[i] = 0; } } 
		                     else { 
		                       	frame6[i]++;
		             		// Frames 3, 4, 5, 4 on the alternate sheet, the same four-paint sweep.
		             		if (frame6[i] < 2) { g.drawImage(gateImage, enemyX[i] - (gateImage.getWidth() / 7) * 3, enemyY2[i], 0); }
		             		else if (frame6[i] < 3) { g.drawImage(gateImage, enemyX[i] - (gateImage.getWidth() / 7) * 4, enemyY2[i], 0); }
		             		else if (frame6[i] < 4) { g.drawImage(gateImage, enemyX[i] - (gateImage.getWidth() / 7) * 5, enemyY2[i], 0); }
		             		else { g.drawImage(gateImage, enemyX[i] - (gateImage.getWidth() / 7) * 4, enemyY2[i], 0); frame6[i] = 0; } }} break;
		                       
		 
		 
		      case 7:
		           try {
		                if (fireImage == null) fireImage = Image.createImage("/npc6.png");
		                if (npc6AltSprite == null) npc6AltSprite = Image.createImage("/npc6a.png");
		           } catch (IOException ex7) {
		                ex7.printStackTrace();
		           }
		         	        		     	         	         
		         g.setClip(enemyX[i], enemyY2[i], fireImage.getWidth() / 4, fireImage.getHeight());
		         
		       // While mode7Flags is set no counter moves. One fixed frame is held, frame 3 of the
		       // normal sheet or frame 0 of the alternate.
		       if (mode7Flags[i]) {
		           if (npcShootLeft[i]) {
		             g.drawImage(fireImage, enemyX[i] - (fireImage.getWidth() / 4) * 3, enemyY2[i], 0);
		        	 } else {
		          	 g.drawImage(npc6AltSprite, enemyX[i] - (npc6AltSprite.getWidth() / 4) * 0, enemyY2[i], 0);
		          }
		         } else { 
		         	if (npcShootLeft[i]) {
		         		sub7Frame[i]++;
		                	if (sub7Frame[i] < 2) { g.drawImage(fireImage, enemyX[i] - (fireImage.getWidth() / 4) * 0, enemyY2[i], 0); }
		                	else if (sub7Frame[i] < 3) { g.drawImage(fireImage, enemyX[i] - (fireImage.getWidth() / 4) * 1, enemyY2[i], 0); }
		               else { g.drawImage(fireImage, enemyX[i] - (fireImage.getWidth() / 4) * 2, enemyY2[i], 0); sub7Frame[i] = 0; }
		           } else {
		             	frame7[i]++;
		             	if (frame7[i] < 2) { g.drawImage(npc6AltSprite, enemyX[i] - (npc6AltSprite.getWidth() / 4) * 3, enemyY2[i], 0); }
		                else if (frame7[i] < 3) { g.drawImage(npc6AltSprite, enemyX[i] - (npc6AltSprite.getWidth() / 4) * 2, enemyY2[i], 0); }
		                else { g.drawImage(npc6AltSprite, enemyX[i] - (npc6AltSprite.getWidth() / 4) * 1, enemyY2[i], 0); frame7[i] = 0; } }} break;
		           
		       case 8:
		      try {
		                      if (iceImage == null) iceImage = Image.createImage("/npc7.png");
		                      if (magicImage == null) magicImage = Image.createImage("/npc7a.png");
		                  } catch (IOException ex8) {
		                      ex8.printStackTrace();
		                  }                       

		            g.setClip(enemyX[i], enemyY2[i], iceImage.getWidth() / 6, iceImage.getHeight());
		         
		       // While mode8Flags is set no counter moves. One fixed frame is held, frame 5 of the
		       // normal sheet or frame 0 of the alternate.
		       if (mode8Flags[i]) {
		           if (npcFireLeft[i]) {
		        	   g.drawImage(iceImage, enemyX[i] - (iceImage.getWidth() / 6) * 5, enemyY2[i], 0);
		             } else {
		               g.drawImage(magicImage, enemyX[i] - (magicImage.getWidth() / 6) * 0, enemyY2[i], 0);
		             }
		           } else {
		           if (npcFireLeft[i]) {
		         		sub8Frame[i]++;
		              	if (sub8Frame[i] < 2) { g.drawImage(iceImage, enemyX[i] - (iceImage.getWidth() / 6) * 0, enemyY2[i], 0); }
		              	else if (sub8Frame[i] < 3) { g.drawImage(iceImage, enemyX[i] - (iceImage.getWidth() / 6) * 1, enemyY2[i], 0); }
		             else { g.drawImage(iceImage, enemyX[i] - (iceImage.getWidth() / 6) * 2, enemyY2[i], 0); sub8Frame[i] = 0; }
		           } else {
		            	 frame8[i]++;
		            	// The alternate sheet plays frames 5, 4, 3, the reverse order of the
		            	// normal sheet's 0, 1, 2.
		            	if (frame8[i] < 2) { g.drawImage(magicImage, enemyX[i] - (magicImage.getWidth() / 6) * 5, enemyY2[i], 0); }
		            	else if (frame8[i] < 3) { g.drawImage(magicImage, enemyX[i] - (magicImage.getWidth() / 6) * 4, enemyY2[i], 0); }
		            	else { g.drawImage(magicImage, enemyX[i] - (magicImage.getWidth() / 6) * 3, enemyY2[i], 0); frame8[i] = 0; } }} break;  	         	
		            
		         
		         
		     case 9:
		            try {
		                  if (npc8Sprite == null) npc8Sprite = Image.createImage("/npc8.png");
		                  if (npc8AltSprite == null) npc8AltSprite = Image.createImage("/npc8a.png");
		                } catch (IOException ex9) {
		                  ex9.printStackTrace();
		                }
		            
		           // Six-frame strips. Off the beat, the normal sheet plays 0, 1, 2 and the
		           // alternate sheet plays 5, 4, 3. On the beat they play 3, 4, 5 and 2, 1, 0.
		           g.setClip(enemyX[i], enemyY2[i], npc8Sprite.getWidth() / 6, npc8Sprite.getHeight());
		           // On any paint where frameCount is a multiple of 30, including 0, the on-beat
		           // branch is drawn instead. Each half keeps its own counters, so a beat frame
		           // does not restart the off-beat cycle.
		           if (!(frameCount % 30 == 0)) { // Frames off the 30-frame beat
		          if (mode9Flags[i]) {
		        	   sub9Frame[i]++;
		        	   if (sub9Frame[i] < 2) { g.drawImage(npc8Sprite, enemyX[i] - (npc8Sprite.getWidth() / 6) * 0, enemyY2[i], 0); }
		           	   else if (sub9Frame[i] < 3) { g.drawImage(npc8Sprite, enemyX[i] - (npc8Sprite.getWidth() / 6) * 1, enemyY2[i], 0); }
		           	   else { g.drawImage(npc8Sprite, enemyX[i] - (npc8Sprite.getWidth() / 6) * 2, enemyY2[i], 0); sub9Frame[i] = 0; }
		          } else {
		        	  frame9[i]++;
		        	  if (frame9[i] < 2) { g.drawImage(npc8AltSprite, enemyX[i] - (npc8AltSprite.getWidth() / 6) * 5, enemyY2[i], 0); }
		          	else if (frame9[i] < 3) { g.drawImage(npc8AltSprite, enemyX[i] - (npc8AltSprite.getWidth() / 6) * 4, enemyY2[i], 0); }
		          	else { g.drawImage(npc8AltSprite, enemyX[i] - (npc8AltSprite.getWidth() / 6) * 3, enemyY2[i], 0); frame9[i] = 0; } }}
		           else { // Every 30th frame uses the other half of the strip
		          	  if (mode9Flags[i]) {
		         			mode9SubFrame[i]++;
		                 	if (mode9SubFrame[i] < 2) { g.drawImage(npc8Sprite, enemyX[i] - (npc8Sprite.getWidth() / 6) * 3, enemyY2[i], 0); }
		               else if (mode9SubFrame[i] < 3) { g.drawImage(npc8Sprite, enemyX[i] - (npc8Sprite.getWidth() / 6) * 4, enemyY2[i], 0); }
		                	else { g.drawImage(npc8Sprite, enemyX[i] - (npc8Sprite.getWidth() / 6) * 5, enemyY2[i], 0); mode9SubFrame[i] = 0; }
		          } else {
		               mode9Frame[i]++;
		              	if (mode9Frame[i] < 2) { g.drawImage(npc8AltSprite, enemyX[i] - (npc8AltSprite.getWidth() / 6) * 2, enemyY2[i], 0); }
		                     else if (mode9Frame[i] < 3) { g.drawImage(npc8AltSprite, enemyX[i] - (npc8AltSprite.getWidth() / 6) * 1, enemyY2[i], 0); }
		                     else { g.drawImage(npc8AltSprite, enemyX[i] - (npc8AltSprite.getWidth() / 6) * 0, enemyY2[i], 0); mode9Frame[i] = 0; }} }break;
		       }
		    }
		}

	}
	
	
}
