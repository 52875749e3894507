/*
 * Draws a blocking, scrollable map screen for the current tier's scene grid, and keeps a saved
 * record of which listed scenes have been filled. paint picks a layout by the current scene's
 * tier. prepareGrid copies that layout, marks reached cells and finds the current scene's block.
 * recalcOffsets then centres the view on the player's position inside that block. A key-driven
 * loop redraws cells, joins, icons, a pulsing highlight, a legend and a progress figure until an
 * exit key is pressed. stageCells is the shared state: prepareGrid, countUnmarkedStages and
 * progressPercent read it, markStageFilled adds 1000 to entries, and readState and writeState copy
 * it in row order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Besides the scene number and icon digit, each map code has a low two-digit part. The layouts
 * hold 01, 02 or 06 there, and prepareGrid adds 20 to a reached cell, so the drawing code treats
 * values up to 20 as not reached and 22 or 26 as connector sides. Scene numbers in the layouts run
 * one above GameMain.currentScene: the current scene's cells are those whose code / 1000 equals
 * currentScene + 1.
 */
public class MenuState {
	// 每格数值：/1000 为场景编号，%1000/100 为图标标记
	int[][][] maps = new int[][][] {
		{
			{0, 0, 0, 0, 1201, 1002, 2006, 2001, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
			{0, 0, 0, 0, 0, 0, 2001, 2002, 3206, 3001, 3001, 3002, 4006, 0, 0, 0, 0, 0, 0, 0, 0},
			{0, 0, 0, 0, 0, 0, 0, 0, 0, 5001, 5001, 5002, 4006, 0, 21002, 20806, 20002, 19106, 19401, 0, 0},
			{0, 8001, 8002, 7006, 7001, 7002, 6106, 6001, 6202, 5206, 5001, 5001, 0, 0, 0, 0, 0, 19201, 19002, 18006, 18001},
			{9002, 8206, 8001, 0, 0, 0, 0, 12001, 12002, 13106, 13002, 14006, 14001, 14002, 15206, 0, 0, 0, 0, 18001, 18201},
			{9002, 10506, 10001, 10002, 11206, 11001, 11002, 12006, 12001, 0, 0, 0, 0, 0, 15002, 16006, 16002, 17006, 17002, 18006, 18001}
		},
		{
			{0, 0, 0, 0, 0, 26001, 26202, 25006, 25001, 25002, 24006, 24201, 24002, 23006, 23001, 23002, 22006, 22201},
			{30602, 28006, 28002, 27006, 27002, 26006, 26001, 0, 0, 35001, 35202, 36006, 36002, 37006, 37002, 38206, 38001, 0},
			{0, 28101, 28001, 0, 0, 0, 34001, 34001, 34002, 35006, 35001, 0, 0, 37001, 37001, 0, 0, 0},
			{31202, 28006, 28002, 29206, 29001, 33202, 34006, 34001, 34001, 41001, 41201, 41001, 0, 37001, 37102, 39006, 0, 0},
			{31002, 32006, 32001, 32001, 32002, 33006, 43002, 42006, 42002, 41006, 41001, 41002, 40006, 40201, 40002, 39006, 0, 0},
			{0, 0, 0, 0, 44001, 44002, 43006, 0, 0, 0, 0, 51001, 51302, 52006, 52802, 53206, 0, 0},
			{0, 46002, 45206, 45002, 44006, 44001, 0, 49001, 49002, 50006, 50002, 51006, 51001, 0, 0, 0, 0, 0},
			{0, 46102, 47006, 47002, 48006, 48201, 48002, 49206, 49001, 0, 0, 0, 0, 0, 0, 0, 0, 0}
		},
		{
			{0, 0, 0, 0, 0, 0, 0, 0, 0, 68001, 68002, 69006, 69002, 70006, 70001, 70002, 71006, 71201, 71002, 72006, 72001, 0, 0, 0, 0},
			{65502, 64006, 64002, 66006, 66001, 66002, 67006, 67001, 67002, 68006, 68001, 0, 0, 0, 0, 0, 0, 0, 0, 72001, 72001, 0, 0, 0, 0},
			{0, 64001, 64001, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 291202, 72006, 72002, 73006, 73001, 0, 0},
			{0, 64001, 64102, 63006, 63201, 63002, 62006, 62001, 62002, 61006, 61001, 61002, 58006, 58001, 58002, 59006, 59201, 0, 0, 0, 0, 73101, 73001, 0, 0},
			{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 58001, 58001, 58001, 0, 0, 0, 0, 75001, 75002, 73006, 73002, 74206, 74001},
			{54001, 54002, 55006, 55001, 55002, 56006, 56001, 56002, 57006, 57201, 57001, 57002, 58006, 58001, 58002, 60206, 60001, 0, 0, 75001, 75001, 0, 0, 0, 0},
			{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 76001, 76002, 75006, 75001, 0, 0, 0, 0},
			{0, 0, 0, 82202, 80006, 80001, 80002, 79006, 79001, 79001, 79002, 78006, 78001, 78202, 77006, 77001, 77002, 76006, 76001, 0, 0, 0, 0, 0, 0},
			{0, 0, 0, 0, 80001, 80001, 80001, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
			{84002, 83006, 83801, 83002, 80106, 80001, 80002, 81206, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}
		},
		{
			{0, 0, 0, 0, 119001, 119002, 120006, 120001, 120002, 121006, 121001, 121002, 122106, 122002, 123006, 123802, 124006, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
			{0, 0, 0, 0, 119201, 119001, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
			{118201, 118002, 117006, 117002, 119006, 119001, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
			{0, 0, 117001, 117001, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
			{0, 0, 117001, 117002, 115006, 115001, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
			{0, 0, 0, 0, 115001, 115001, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
			{0, 0, 0, 116202, 115006, 115002, 114006, 114001, 114002, 113006, 113001, 113001, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
			{0, 0, 0, 0, 0, 0, 0, 0, 0, 113001, 113001, 113002, 112006, 112201, 112002, 111006, 111001, 111001, 111002, 110006, 110001, 110002, 108006, 108002, 109206, 109001, 0, 0},
			{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 108001, 108001, 0, 0, 0, 0},
			{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 108001, 108002, 106006, 106001, 0, 0},
			{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 106001, 106001, 0, 0},
			{0, 0, 0, 91001, 91002, 92006, 92202, 93006, 93001, 93002, 94006, 94001, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 105001, 105002, 106006, 106002, 107006, 107201},
			{0, 0, 90002, 91006, 91001, 0, 0, 0, 0, 0, 94001, 94001, 0, 0, 0, 0, 0, 0, 104502, 102006, 102001, 102002, 105006, 105001, 0, 0, 0, 0},
			{0, 0, 90202, 89006, 0, 0, 0, 96202, 95006, 95002, 94106, 94001, 0, 0, 0, 0, 0, 0, 0, 102001, 102001, 102001, 0, 0, 0, 0, 0, 0},
			{0, 0, 0, 89002, 88006, 88001, 0, 96002, 97006, 97002, 98006, 98001, 98002, 99006, 99201, 0, 0, 101001, 101002, 102006, 102001, 102002, 103206, 103001, 0, 0, 0, 0},
			{0, 0, 0, 0, 88001, 88002, 87006, 87001, 87001, 87002, 86006, 86002, 85006, 99001, 99002, 100006, 100002, 101006, 101001, 0, 0, 0, 0, 0, 0, 0, 0, 0}
		},
		{
			{0, 0, 0, 0, 125002, 126006, 126001, 126001, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
			{0, 0, 0, 0, 0, 0, 126001, 126001, 126002, 127006, 127001, 127001, 127002, 128006, 128001, 0, 0, 0, 0, 0, 158202, 157006, 157002, 159806, 160006, 0},
			{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 128001, 128001, 0, 0, 0, 0, 0, 0, 157001, 157001, 0, 0, 0},
			{0, 0, 0, 0, 0, 0, 0, 0, 130001, 130002, 129006, 129001, 129002, 128006, 128001, 0, 0, 0, 0, 0, 0, 157001, 157102, 156006, 156001, 0},
			{0, 0, 0, 0, 0, 0, 0, 0, 130201, 130001, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 156001, 156002, 155006},
			{0, 0, 0, 0, 0, 0, 131001, 131002, 130006, 130001, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 154001, 154001, 154002, 155206},
			{0, 0, 0, 0, 0, 0, 131001, 131001, 0, 0, 0, 0, 0, 0, 0, 0, 0, 152202, 153006, 153001, 153001, 153002, 154006, 154001, 154001, 0},
			{134602, 133006, 133002, 132006, 132001, 132002, 131006, 131001, 0, 0, 0, 0, 0, 0, 0, 0, 0, 152002, 151006, 151001, 0, 0, 0, 0, 0, 0},
			{0, 133001, 133001, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 151001, 151001, 0, 0, 0, 0, 0, 0},
			{0, 133101, 133002, 135006, 135001, 135002, 136206, 136002, 137006, 137001, 137002, 138006, 0, 0, 0, 0, 150001, 150002, 151006, 151001, 0, 0, 0, 0, 0, 0},
			{0, 0, 0, 0, 141001, 141002, 140006, 140002, 139006, 139001, 139002, 138006, 0, 149001, 149001, 149002, 150006, 150001, 0, 0, 0, 0, 0, 0, 0, 0},
			{0, 143202, 142006, 142002, 141006, 141001, 0, 146001, 146002, 147206, 147002, 148006, 148002, 149006, 149001, 149001, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
			{0, 143002, 144006, 144002, 145006, 145201, 145002, 146006, 146001, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}
		},
		{
			{0, 0, 180001, 180002, 181006, 181002, 182006, 182001, 182202, 183006, 183001, 183002, 184006, 184001, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
			{179001, 179002, 180006, 180001, 0, 0, 0, 0, 0, 0, 0, 0, 184001, 184001, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
			{179001, 179001, 0, 0, 0, 0, 0, 0, 0, 0, 0, 185602, 184006, 184002, 186006, 186001, 186002, 187006, 187001, 187002, 188006, 188001, 188002, 189206, 189001},
			{179001, 179002, 178006, 178002, 177006, 177001, 177001, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 188001, 188001, 188001, 0, 0},
			{0, 0, 0, 0, 177001, 177201, 177002, 176006, 176001, 176001, 176002, 175006, 175001, 175002, 174006, 174001, 0, 0, 0, 190202, 188006, 188001, 188006, 191006, 191001},
			{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 174001, 174001, 0, 0, 0, 0, 0, 0, 0, 191001, 191001},
			{0, 0, 0, 170001, 170002, 171006, 171001, 171002, 172006, 172001, 172002, 173206, 173001, 173002, 174006, 174001, 0, 0, 0, 0, 0, 192001, 192002, 191006, 191001},
			{0, 169001, 169102, 170006, 170001, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 194001, 194002, 193006, 193002, 192006, 192001, 0, 0},
			{168002, 169006, 169001, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 195002, 194006, 194001, 0, 0, 0, 0, 0, 0},
			{168202, 167006, 167002, 166006, 166002, 165006, 165001, 165002, 164206, 0, 0, 0, 0, 0, 0, 0, 195202, 196006, 196002, 197006, 197002, 198006, 198001, 0, 0},
			{0, 0, 0, 0, 0, 0, 0, 0, 164002, 163006, 163001, 163001, 163002, 162006, 162001, 0, 0, 0, 0, 0, 0, 198201, 198002, 199006, 0},
			{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 162001, 162002, 161006, 0, 0, 0, 0, 201002, 200806, 200002, 199106, 0},
			{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 161001, 0, 0, 0, 0, 0, 0, 0, 0, 0}
		},
		{
			{0, 0, 0, 0, 203001, 203002, 202006, 202001, 0, 0, 0, 0, 233001, 233202, 234006, 234001, 234002, 235006, 235102, 236806, 236002, 237006},
			{0, 0, 0, 0, 203001, 203001, 0, 0, 0, 0, 0, 0, 233001, 233001, 0, 0, 0, 0, 0, 0, 0, 0},
			{0, 0, 0, 204002, 203006, 203001, 0, 0, 0, 0, 0, 0, 233001, 233002, 230006, 230001, 230002, 231006, 231201, 0, 0, 0},
			{0, 0, 0, 204002, 205206, 205002, 206006, 206001, 0, 0, 0, 0, 0, 0, 230001, 230001, 230001, 0, 0, 0, 0, 0},
			{0, 0, 0, 0, 0, 0, 206001, 206001, 0, 0, 0, 0, 0, 232502, 230006, 230001, 230002, 229006, 229001, 0, 0, 0},
			{0, 0, 0, 208002, 207206, 207002, 206006, 206001, 0, 0, 0, 0, 0, 0, 0, 0, 0, 229001, 229001, 0, 0, 0},
			{0, 0, 0, 208002, 209006, 209002, 210006, 0, 0, 225002, 226006, 226002, 227006, 227001, 227002, 228006, 228002, 229206, 229001, 0, 0, 0},
			{0, 212201, 212002, 211006, 211001, 211002, 210006, 0, 0, 225002, 224206, 224001, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
			{213002, 212006, 212001, 0, 0, 0, 0, 0, 0, 0, 224001, 224002, 223006, 0, 0, 0, 0, 0, 0, 0, 0, 0},
			{213102, 214006, 214001, 214001, 214002, 215006, 215201, 0, 0, 0, 0, 0, 223002, 222006, 0, 0, 0, 0, 0, 0, 0, 0},
			{0, 0, 0, 0, 0, 215001, 215002, 216206, 0, 0, 0, 0, 0, 222002, 221006, 0, 0, 0, 0, 0, 0, 0},
			{0, 0, 0, 0, 0, 0, 0, 216002, 217006, 217002, 218006, 218002, 220006, 220002, 221206, 0, 0, 0, 0, 0, 0, 0},
			{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 218001, 218001, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
			{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 218001, 218002, 219006, 219201, 0, 0, 0, 0, 0, 0, 0, 0}
		},
		{
			{0, 0, 238001, 238002, 239006, 239001, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
			{0, 0, 0, 0, 239001, 239002, 240006, 240001, 240002, 241006, 241002, 242006, 242001, 242002, 243206, 243001, 243002, 244006, 244101, 0, 0},
			{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 244001, 244001, 0, 0},
			{251202, 250006, 250001, 250001, 250002, 249006, 249001, 249002, 248006, 248001, 248202, 247006, 247001, 247002, 246006, 246001, 246002, 244006, 244002, 245506, 0},
			{251002, 252006, 252001, 0, 0, 0, 0, 0, 0, 0, 0, 0, 258001, 258202, 259006, 259001, 259002, 260006, 260002, 261006, 261201},
			{0, 252001, 252002, 253006, 0, 0, 0, 0, 0, 0, 257001, 257002, 258006, 258001, 0, 0, 0, 260001, 260001, 0, 0},
			{0, 0, 0, 253002, 254006, 254002, 255006, 255002, 256206, 256002, 257006, 257001, 0, 0, 0, 0, 262202, 260006, 260002, 263006, 0},
			{0, 0, 0, 0, 0, 270002, 269006, 269001, 0, 0, 0, 267001, 267201, 267001, 0, 0, 0, 0, 0, 263002, 264006},
			{0, 0, 272202, 271006, 271002, 270006, 269001, 269002, 268006, 268001, 268002, 267006, 267001, 267002, 266006, 266002, 265006, 265001, 265001, 265002, 264006},
			{0, 0, 0, 271001, 271001, 0, 0, 0, 274002, 275006, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
			{0, 0, 0, 271001, 271102, 273006, 273001, 273202, 274806, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}
		},
		{
			{275001, 275002, 276006, 276002, 277006, 277002, 278006, 278002, 279006, 279002, 280006, 280001, 280002, 281006, 281002, 282006, 282002, 283006, 283002, 284006, 284002, 285006, 285002, 286006, 286002, 287006, 287002, 288006, 288002, 289006, 289002, 290006}
		},
		{
			{292021, 292021, 292021}
		}
	};

	/**
	 * Maps a scene index to a tier 0 to 8 by finding the first levelLimits entry it does not
	 * exceed; each limit is an inclusive upper bound, so scene 20 is tier 0 and scene 21 is tier
	 * 1.
	 */
	public static int tierOf(int scene) {
        // A negative scene fails this test but passes the next one, so it yields 1.
        if (scene >= 0 && scene <= levelLimits[0]) {
            return 0;
        }
        if (scene <= levelLimits[1]) {
            return 1;
        }
        if (scene <= levelLimits[2]) {
            return 2;
        }
        if (scene <= levelLimits[3]) {
            return 3;
        }
        if (scene <= levelLimits[4]) {
            return 4;
        }
        if (scene <= levelLimits[5]) {
            return 5;
        }
        if (scene <= levelLimits[6]) {
            return 6;
        }
        if (scene <= levelLimits[7]) {
            return 7;
        }
        // Scenes above 274 all land in tier 8, including 290 and 291, which stageTier treats
        // differently.
        return 8;
    }
	/**
	 * Inclusive upper scene index for each tier 0 to 8. Tier n therefore spans levelLimits[n-1]+1
	 * to levelLimits[n]; progressPercent divides by these differences (for example 52 - 20 = 32
	 * scenes in tier 1).
	 */
	public static int[] levelLimits = new int[] { 20, 52, 83, 123, 159, 200, 236, 274, 289 };

    /**
     * Draws the player marker only on the cell at highlightX/highlightY. It uses the same
     * origin-plus-offset position that recalcOffsets solves to the screen centre.
     */
    private void drawHighlight(Graphics g, int col, int row, int frameCount) {
        if (this.highlightX == col && this.highlightY == row) {
            g.setColor(16711680);
            // Only frames where frameCount % 4 is 0 or 2 draw anything, so the marker alternates
            // between a small ring, nothing, a large ring and nothing. At the 80 ms frame delay in
            // paint, the cycle repeats every 320 ms.
            if (frameCount % 4 == 0) {
                // A 2x2 dot is placed at the cell corner shifted by offsetX/offsetY; the ring is
                // centred on that point by subtracting half its diameter.
                g.fillArc(col * this.cellWidth + this.originX + this.offsetX, row * this.cellWidth + this.originY + this.offsetY, 2, 2, 0, 360);
                g.drawArc(col * this.cellWidth + this.originX + this.offsetX - dotSize / 2, row * this.cellWidth + this.originY + this.offsetY - dotSize / 2, dotSize, dotSize, 0, 360);
            } else if (frameCount % 4 == 2) {
                g.fillArc(col * this.cellWidth + this.originX + this.offsetX, row * this.cellWidth + this.originY + this.offsetY, 2, 2, 0, 360);
                g.drawArc(col * this.cellWidth + this.originX + this.offsetX - ringSize / 2, row * this.cellWidth + this.originY + this.offsetY - ringSize / 2, ringSize, ringSize, 0, 360);
            }
        }
    }

    /**
     * Overlays icons from image 74 according to the code's hundreds digit. The digit acts as a set
     * of flags 1, 2 and 4, where 3, 5, 6 and 7 combine them, while 8 stands alone. Several icons
     * can stack at the same spot.
     */
    private void drawTileIcons(Graphics g, int[][] scene, int row, int col) {
        // Example: code 20806 gives 20806 % 1000 = 806, and 806 / 100 = 8, so only the modeCode 8
        // icon is drawn.
        int modeCode = scene[row][col] % 1000 / 100;
        if ((modeCode == 1 || modeCode == 3 || modeCode == 5 || modeCode == 7)) {
            GameMain.display.drawRegionToBuffer(TaskScreen.images[74], 15, 34, 15, 13, GameCanvas.boolsToIndex(false, false), col * this.cellWidth + this.originX + 1, row * this.cellWidth + this.originY + 3, 0);
        }
        // The flag-2 icon also needs hasItemsLeft. That method is passed the zero-based scene index
        // (code / 1000 - 1), matching how itemCountsByStage and currentScene count scenes.
        if ((modeCode == 2 || modeCode == 3 || modeCode == 6 || modeCode == 7) && this.hasItemsLeft(scene[row][col] / 1000 - 1)) {
            GameMain.display.drawRegionToBuffer(TaskScreen.images[74], 15, 24, 11, 11, GameCanvas.boolsToIndex(false, false), col * this.cellWidth + this.originX + 3, row * this.cellWidth + this.originY + 3, 0);
        }
        if (modeCode == 8) {
            GameMain.display.drawRegionToBuffer(TaskScreen.images[74], 22, 10, 11, 13, GameCanvas.boolsToIndex(false, false), col * this.cellWidth + this.originX + 3, row * this.cellWidth + this.originY + 3, 0);
        }
        if (modeCode == 4 || modeCode == 5 || modeCode == 6 || modeCode == 7) {
            GameMain.display.drawRegionToBuffer(TaskScreen.images[74], 22, 0, 11, 10, GameCanvas.boolsToIndex(false, false), col * this.cellWidth + this.originX + 3, row * this.cellWidth + this.originY + 3, 0);
        }
    }

    /**
     * Diameters in pixels of the small and large highlight rings.
     */
    public static int dotSize = 4;
    public static int ringSize = 16;
    /**
     * Screen position of grid cell (0,0). recalcOffsets sets it, and the pan keys in paint shift
     * it by scrollStep.
     */
    int originX = 100;
    int originY = 100;
    /**
     * Pixel offset of the player inside the current scene's block, scaled from the scene's pixel
     * size to the block's size on the grid.
     */
    int offsetX = 0;
    int offsetY = 0;
    /**
     * Grid column and row of the cell that carries the player marker.
     */
    int highlightX = 0;
    int highlightY = 0;
    /**
     * Cell pitch in pixels. drawTileIcons and drawHighlight place rows with cellWidth, while
     * drawCell uses cellHeight, so they line up only while the two stay equal.
     */
    int cellWidth = 17;
    int cellHeight = 17;
    /**
     * Pixels the grid moves per frame while a pan key is pressed or held.
     */
    public int scrollStep = 10;
	/**
	 * Set by prepareGrid once a cell of the current scene has been found. anchorX/anchorY are the
	 * top-left cell of that scene's block.
	 */
	public boolean hasAnchor;
	int anchorX = 0;
	int anchorY = 0;
	/**
	 * Exclusive right and bottom bounds of the current scene's block, so endX - anchorX is its
	 * width in cells.
	 */
	int endX = 0;
	int endY = 0;

	public void onPause() {
	}

	/**
	 * Builds the grid that paint draws. It copies the layout, adds 20 to reached cells, then
	 * locates the current scene's block and stores anchor and end bounds in fields for
	 * recalcOffsets. The result is sized from the first row's length.
	 */
	private int[][] prepareGrid(int[][] mapData) {
        int height = mapData.length;
        int width = mapData[0].length;
        // A fresh array is filled so that the +20 marks never change the static layout data, which
        // is rebuilt on every paint call.
        int[][] grid = new int[height][width];
        for (int i = 0; i < mapData.length; i++) {
            for (int j = 0; j < mapData[i].length; j++) {
                grid[i][j] = mapData[i][j];
            }
        }
        for (int i = 0; i < grid.length; i++) {
            for (int j = 0; j < grid[i].length; j++) {
                // A cell counts as reached when its scene is at most maxScene and the scene is not
                // in the current tier's stageCells row. Listed scenes stay unmarked until
                // markStageFilled adds 1000 to their entry, after which isStageMissing no longer
                // finds them. The "/ 10 > 0" test skips empty cells.
                if (grid[i][j] / 10 > 0 && grid[i][j] / 1000 <= GameMain.maxScene) {
                    if (isStageMissing(grid[i][j] / 1000)) {
                        grid[i][j] += 20;
                    }
                } else if (grid[i][j] / 10 > 0 && grid[i][j] / 1000 == 291 && GameMain.savedScene == 290) {
                    if (isStageMissing(grid[i][j] / 1000)) {
                        grid[i][j] += 20;
                    }
                }
            }
        }
        // Cleared each call so that a block found for a previous scene does not suppress the
        // search.
        hasAnchor = false;
        for (int i = 0; i < grid.length; i++) {
            for (int j = 0; j < grid[i].length; j++) {
            	//查找当前场景
                if (grid[i][j] / 1000 == GameMain.currentScene + 1) {
                    // Once anchored, further matches on the anchor row are skipped because the row
                    // scan below has already covered them.
                    if (hasAnchor && i == anchorY) {
                        continue;
                    }
                    // Only the first match in row-major order becomes the anchor, so the anchor is
                    // the topmost, then leftmost, cell of the scene.
                    if (!hasAnchor) {
                        anchorX = j;
                        anchorY = i;
                        hasAnchor = true;
                    }
                    // endX becomes one past the last matching column from j onward. Example: in
                    // layout 0, scene 1 has codes 1201 and 1002 at columns 4 and 5 and scene 2
                    // starts at column 6, so anchorX = 4 and endX = 6.
                    for (int k = j; k < grid[i].length; k++) {
                        if (grid[i][k] / 1000 == GameMain.currentScene + 1) {
                            endX = k + 1;
                        }
                        if ((k == 0 || k == grid[i].length - 1) && grid[i][k] / 1000 == GameMain.currentScene + 1) {
                            endX = k + 1;
                        }
                    }
                    // Walks down column j until a cell of another scene appears, and then returns
                    // at once. In the same example, row 1 column 4 is 0, so k = 1.
                    for (int k = i; k < grid.length; k++) {
                        if (grid[k][j] / 1000 != GameMain.currentScene + 1) {
                            // The pre-increment changes the loop variable, which has no effect
                            // because both branches return. When the scene is a single row deep (k
                            // equals the old i + 1), endY is anchorY + 1. In the example, that
                            // gives endY = 1.
                            if (k != ++i) {
                                endY = k;
                                return grid;
                            }
                            endY = anchorY + 1;
                            return grid;
                        }
                        // If the column still matches on the last row, no mismatch ever returns,
                        // so endY is set to one past that row here and the outer loops continue.
                        if ((k == 0 || k == grid.length - 1) && grid[k][j] / 1000 == GameMain.currentScene + 1) {
                            endY = k + 1;
                        }
                    }
                }
            }
        }
        // Reached when the current scene has no cell in this layout or its block touches the
        // bottom row. In the first case hasAnchor stays false and the bounds keep earlier values.
        return grid;
    }

    /**
     * Tier of the current scene, using the same bounds as tierOf. markStageFilled uses it to store
     * back the row that pickStageRow returned.
     */
    public static int stageTier() {
        if (GameMain.currentScene >= 0 && GameMain.currentScene <= levelLimits[0]) {
            return 0;
        } else if (GameMain.currentScene <= levelLimits[1]) {
            return 1;
        } else if (GameMain.currentScene == 290 || GameMain.currentScene <= levelLimits[2]) {
            return 2;
        } else if (GameMain.currentScene <= levelLimits[3]) {
            return 3;
        } else if (GameMain.currentScene <= levelLimits[4]) {
            return 4;
        } else if (GameMain.currentScene <= levelLimits[5]) {
            return 5;
        } else if (GameMain.currentScene <= levelLimits[6]) {
            return 6;
        } else if (GameMain.currentScene <= levelLimits[7]) {
            return 7;
        } else {
            return 8;
        }
    }

    /**
     * Draws a white-rimmed red bar on one edge of a reached cell whose neighbour has a matching
     * side code. Only the first matching side is drawn, in the order right, left, top, bottom.
     */
    private void drawConnector(Graphics g, int[][] grid, int row, int col) {
        // Every code whose low two digits are below 22 returns here; this covers empty, unreached
        // and the 21 case. Only 22, 26 and higher reach the side checks.
        if (grid[row][col] % 1000 == 0 || grid[row][col] % 1000 % 100 == 1 || grid[row][col] % 1000 % 100 == 21 || grid[row][col] % 1000 % 100 < 22) {
        	return;
        }
        // A right neighbour ending in 06 or 26 puts a 2-pixel bar straddling the shared vertical
        // edge, with the red part inset 3 pixels top and 3 pixels bottom.
        if (col + 1 < grid[0].length && (grid[row][col + 1] % 1000 % 100 == 26 || grid[row][col + 1] % 1000 % 100 == 6)) {
            g.setColor(16777215);
            g.fillRect((col + 1) * this.cellWidth - 1 + this.originX, row * this.cellHeight + this.originY, 2, this.cellHeight);
            g.setColor(16711680);
            g.fillRect((col + 1) * this.cellWidth - 1 + this.originX, row * this.cellHeight + 1 + 2 + this.originY, 2, this.cellHeight - 2 - 4);
            return;
        }
        // A left neighbour ending in 02 or 22 gives the same bar on this cell's left edge.
        if (col - 1 >= 0 && (grid[row][col - 1] % 1000 % 100 == 22 || grid[row][col - 1] % 1000 % 100 == 2)) {
            g.setColor(16777215);
            g.fillRect(col * this.cellWidth - 1 + this.originX, row * this.cellHeight + this.originY, 2, this.cellHeight);
            g.setColor(16711680);
            g.fillRect(col * this.cellWidth - 1 + this.originX, row * this.cellHeight + 1 + 2 + this.originY, 2, this.cellHeight - 2 - 4);
            return;
        }
        // A neighbour above ending in 23 gives a 1-pixel horizontal bar on the top edge, and one
        // below ending in 25 gives it on the bottom edge.
        if (row - 1 >= 0 && grid[row - 1][col] % 1000 % 100 == 23) {
            g.setColor(16777215);
            g.fillRect(col * this.cellWidth + 1 + this.originX, row * this.cellHeight + this.originY - 1, this.cellWidth - 2, 1);
            g.setColor(16711680);
            g.fillRect(col * this.cellWidth + 2 + this.originX, row * this.cellHeight + this.originY - 1, this.cellWidth - 4, 1);
            return;
        }
        if (row + 1 < grid.length && grid[row + 1][col] % 1000 % 100 == 25) {
            g.setColor(16777215);
            g.fillRect(col * this.cellWidth + 1 + this.originX, row * this.cellHeight + this.cellHeight - 1 + this.originY, this.cellWidth - 2, 1);
            g.setColor(16711680);
            g.fillRect(col * this.cellWidth + 2 + this.originX, row * this.cellHeight + this.cellHeight - 1 + this.originY, this.cellWidth - 4, 1);
        }
    }

    /**
     * Returns false when the current tier's itemCountsByStage row holds an entry for sceneId whose
     * last digit equals GameMain.sceneCollectCounts at that scene index. Otherwise it returns true,
     * including when the row is empty.
     */
    private boolean hasItemsLeft(int sceneId) {
        int[] itemEntries = pickStageRow(this.itemCountsByStage);
        for (int i = 0; i < itemEntries.length; i++) {
            // Entries pack scene * 10 + digit. Example: 22 means scene 2 with digit 2, so if
            // sceneCollectCounts[2] is 2 the method returns false and drawTileIcons hides the flag-2 icon
            // for that scene.
            if (itemEntries[i] / 10 == sceneId && itemEntries[i] % 10 == GameMain.sceneCollectCounts[itemEntries[i] / 10]) {
                return false;
            }
        }
        return true;
    }
    /**
     * Tier of GameMain.maxScene, with the same bounds as tierOf.
     */
    public static int unlockedTier() {
        if (GameMain.maxScene >= 0 && GameMain.maxScene <= levelLimits[0]) {
            return 0;
        }
        if (GameMain.maxScene <= levelLimits[1]) {
            return 1;
        }
        if (GameMain.maxScene <= levelLimits[2]) {
            return 2;
        }
        if (GameMain.maxScene <= levelLimits[3]) {
            return 3;
        }
        if (GameMain.maxScene <= levelLimits[4]) {
            return 4;
        }
        if (GameMain.maxScene <= levelLimits[5]) {
            return 5;
        }
        if (GameMain.maxScene <= levelLimits[6]) {
            return 6;
        }
        if (GameMain.maxScene <= levelLimits[7]) {
            return 7;
        }
        return 8;
    }

    /**
     * Places the grid so the player's point in the current scene lands at the screen centre. It
     * relies on anchorX/anchorY and endX/endY from prepareGrid, so it must follow that call.
     */
    private void recalcOffsets() {
        // Tile column divided by the scene's width in tiles. This is 0 while posX is inside the
        // scene, so the highlight normally stays on the anchor column.
        this.highlightX = this.anchorX + (GameMain.scene.playerSprite.posX / GameMain.scene.tileMap.tileW) / (GameMain.scene.mapWidth / GameMain.scene.tileMap.tileW);
        this.highlightY = this.anchorY + (GameMain.scene.playerSprite.posY / GameMain.scene.tileMap.tileH) / (GameMain.scene.mapHeight / GameMain.scene.tileMap.tileH);
        // Scales the pixel position to the block width. Example: posX 300 in a 480-pixel-wide
        // scene with a 2-cell block gives 300 * 34 / 480 = 21 pixels.
        this.offsetX = GameMain.scene.playerSprite.posX * ((this.endX - this.anchorX) * this.cellWidth) / GameMain.scene.mapWidth;
        this.offsetY = GameMain.scene.playerSprite.posY * ((this.endY - this.anchorY) * this.cellHeight) / GameMain.scene.mapHeight;
        // Solving highlightX * cellWidth + originX + offsetX = screenWidth / 2 gives this origin,
        // which is where drawHighlight puts the dot.
        this.originX = GameCanvas.screenWidth / 2 - this.highlightX * this.cellWidth - this.offsetX;
        this.originY = GameCanvas.screenHeight / 2 - this.highlightY * this.cellHeight - this.offsetY;
    }

    /**
     * Paints one non-empty cell as a white square with an inset fill in the tile colour. It then
     * repaints the one-pixel borders towards filled left, top and bottom neighbours, so cells of
     * one block appear joined.
     */
    private void drawCell(Graphics g, int[][] grid, int row, int col) {
        if (grid[row][col] % 1000 == 0) {
        	return;
        }
        g.setColor(16777215);
        g.fillRect(this.cellWidth * col + this.originX, this.cellHeight * row + this.originY, this.cellWidth, this.cellHeight);
        setTileColor(g, grid[row][col]);
        g.fillRect(this.cellWidth * col + 1 + this.originX, this.cellHeight * row + 1 + this.originY, this.cellWidth - 2, this.cellHeight - 2);
        // The left join is 2 pixels wide and straddles the boundary, overwriting the white border
        // of both this cell and its left neighbour. There is no right-side pass because the next
        // cell's left join covers that edge.
        if (col - 1 >= 0 && grid[row][col - 1] > 0) {
            setConnectColor(g, grid[row][col], grid[row][col - 1]);
            g.fillRect(this.cellWidth * col - 1 + this.originX, this.cellHeight * row + 1 + this.originY, 2, this.cellHeight - 2);
        }
        if (row - 1 >= 0 && grid[row - 1][col] > 0) {
            setConnectColor(g, grid[row][col], grid[row - 1][col]);
            g.fillRect(this.cellWidth * col + 1 + this.originX, this.cellHeight * row + this.originY, this.cellWidth - 2, 1);
        }
        if (row + 1 < grid.length && grid[row + 1][col] > 0) {
            setConnectColor(g, grid[row][col], grid[row + 1][col]);
            g.fillRect(this.cellWidth * col + 1 + this.originX, this.cellHeight * row + this.cellHeight - 1 + this.originY, this.cellWidth - 2, 1);
        }
        // The 2x2 square at the top-left corner is redrawn only when the left, top and top-left
        // neighbours are all non-empty.
        if (col - 1 >= 0 && grid[row][col - 1] > 0 && row - 1 >= 0 && grid[row - 1][col] > 0 && col - 1 >= 0 && row - 1 >= 0 && grid[row - 1][col - 1] > 0) {
            if (grid[row][col] % 1000 % 100 > 20 && grid[row - 1][col] % 1000 % 100 > 20 && grid[row][col - 1] % 1000 % 100 > 20 && grid[row - 1][col - 1] % 1000 % 100 > 20) {
                // When all four cells are reached, the corner takes the fill colour only if the
                // left and top-left cells share this cell's scene; otherwise it is white, like a
                // border between scenes.
                if (grid[row][col - 1] / 1000 == grid[row][col] / 1000 && grid[row - 1][col - 1] / 1000 == grid[row][col] / 1000) {
                    g.setColor(3185851);
                } else {
                    g.setColor(16777215);
                }
                g.fillRect(this.cellWidth * col - 1 + this.originX, this.cellHeight * row - 1 + this.originY, 2, 2);
            } else if (grid[row][col] % 1000 % 100 < 20 && grid[row - 1][col] % 1000 % 100 < 20 && grid[row][col - 1] % 1000 % 100 < 20 && grid[row - 1][col - 1] % 1000 % 100 < 20) {
                g.setColor(4144959);
                g.fillRect(this.cellWidth * col - 1 + this.originX, this.cellHeight * row - 1 + this.originY, 2, 2);
            } else {
                g.setColor(16777215);
                g.fillRect(this.cellWidth * col - 1 + this.originX, this.cellHeight * row - 1 + this.originY, 2, 2);
            }
        }
    }

    /**
     * Per-tier entries packed as scene * 10 + digit, read by hasItemsLeft. Rows are chosen by
     * pickStageRow, which never indexes past row 8.
     */
    int[][] itemCountsByStage = new int[][] {
    		{3, 22, 41, 52, 71, 102, 144, 174, 183},
    		{213, 231, 253, 281, 291, 301, 324, 343, 378, 394, 405, 444, 473, 481, 524, 501},
    		{563, 585, 591, 621, 702, 731, 773, 802, 811},
    		{891, 911, 951, 982, 1022, 1062, 1082, 1111, 1153, 1172, 1181},
    		{1292, 1333, 1351, 1371, 1421, 1443, 1461, 1511, 1541, 1571},
    		{1631, 1671, 1723, 1764, 1811, 1842, 1882, 1892, 1941, 1973},
    		{2042, 2061, 2113, 2141, 2152, 2184, 2201, 2232, 2281, 2301, 2331},
    		{2422, 2471, 2501, 2551, 2571, 2604, 2612, 2662, 2712, 2721},
    		{2901},
    		{},
    		{}
    };

    /**
     * Returns the row for the current scene's tier, matching stageTier's bounds, including 290
     * going to row 2. It returns the stored array itself, so callers that modify it modify
     * stageCells directly.
     */
    public int[] pickStageRow(int[][] rows) {
        if (GameMain.currentScene >= 0 && GameMain.currentScene <= levelLimits[0]) {
            return rows[0];
        } else if (GameMain.currentScene <= levelLimits[1]) {
            return rows[1];
        } else if (GameMain.currentScene == 290 || GameMain.currentScene <= levelLimits[2]) {
            return rows[2];
        } else if (GameMain.currentScene <= levelLimits[3]) {
            return rows[3];
        } else if (GameMain.currentScene <= levelLimits[4]) {
            return rows[4];
        } else if (GameMain.currentScene <= levelLimits[5]) {
            return rows[5];
        } else if (GameMain.currentScene <= levelLimits[6]) {
            return rows[6];
        } else if (GameMain.currentScene <= levelLimits[7]) {
            return rows[7];
        } else {
            // Every scene above 274 uses row 8.
            return rows[8];
        }
    }
    /**
     * Picks the layout like pickStageRow, but with one more bound: scenes up to 289 use layout 8,
     * and any later scene uses layout 9.
     */
    public int[][] pickStageLayout(int[][][] layouts) {
         if (GameMain.currentScene >= 0 && GameMain.currentScene <= levelLimits[0]) {
             return layouts[0];
         } else if (GameMain.currentScene <= levelLimits[1]) {
             return layouts[1];
         } else if (GameMain.currentScene == 290 || GameMain.currentScene <= levelLimits[2]) {
             return layouts[2];
         } else if (GameMain.currentScene <= levelLimits[3]) {
             return layouts[3];
         } else if (GameMain.currentScene <= levelLimits[4]) {
             return layouts[4];
         } else if (GameMain.currentScene <= levelLimits[5]) {
             return layouts[5];
         } else if (GameMain.currentScene <= levelLimits[6]) {
             return layouts[6];
         } else if (GameMain.currentScene <= levelLimits[7]) {
             return layouts[7];
         }else if (GameMain.currentScene <= levelLimits[8]) {
             return layouts[8];
         }  else {
             return layouts[9];
         }
     }

    /**
     * Counts entries in the current tier's stageCells row that are already reached but not yet
     * marked with +1000. progressPercent subtracts this count from the reached scenes.
     */
    private int countUnmarkedStages() {
        int count;
        int[] stageRow = pickStageRow(stageCells);
        if (stageRow != null) {
            count = 0;
            for (int i = 0; i < stageRow.length; i++) {
                // 291 counts whenever it is unmarked, since either side of the inner test holds.
                // Entries of 1000 or more are excluded by the second test.
                if ((stageRow[i] <= GameMain.maxScene || (stageRow[i] == 291 && stageRow[i] > GameMain.maxScene)) && stageRow[i] / 1000 <= 0) {
                    count++;
                }
            }
        } else {
            count = 0;
        }
        return count;
    }

    /**
     * Percentage of the current tier's scenes that are reached, minus listed scenes not yet
     * filled. It uses the tier's span from levelLimits, capped by maxScene when the player has not
     * passed the tier. At the end scene it is always 100.
     */
    public int progressPercent() {
        int result;
        if (GameMain.currentScene == GameMain.endScene) {
            return 100;
        }
        // Tier 0 ignores stageCells and divides by 21. Example: maxScene 10 gives 1000 / 21 = 47.
        if (GameMain.maxScene <= levelLimits[0]) {
            result = (GameMain.maxScene * 100) / (levelLimits[0] + 1);
        } else if (GameMain.maxScene >= levelLimits[0] && GameMain.currentScene <= levelLimits[0]) {
            result = ((levelLimits[0] - countUnmarkedStages()) * 100) / levelLimits[0];
        } else if (GameMain.maxScene <= levelLimits[1] && GameMain.currentScene <= levelLimits[1]) {
            result = ((GameMain.maxScene - levelLimits[0]) - countUnmarkedStages()) * 100 / (levelLimits[1] - levelLimits[0]);
        } else if (GameMain.maxScene >= levelLimits[1] && GameMain.currentScene <= levelLimits[1]) {
            result = ((levelLimits[1] - levelLimits[0]) - countUnmarkedStages()) * 100 / (levelLimits[1] - levelLimits[0]);
        } else if (GameMain.maxScene <= levelLimits[2] && (GameMain.currentScene <= levelLimits[2] || GameMain.currentScene == 290)) {
            result = ((GameMain.maxScene - levelLimits[1]) - countUnmarkedStages()) * 100 / (levelLimits[2] - levelLimits[1]);
        } else if (GameMain.maxScene >= levelLimits[2] && (GameMain.currentScene <= levelLimits[2] || GameMain.currentScene == 290)) {
            result = ((levelLimits[2] - levelLimits[1]) - countUnmarkedStages()) * 100 / (levelLimits[2] - levelLimits[1]);
        } else if (GameMain.maxScene <= levelLimits[3] && GameMain.currentScene <= levelLimits[3]) {
            result = ((GameMain.maxScene - levelLimits[2]) - countUnmarkedStages()) * 100 / (levelLimits[3] - levelLimits[2]);
        } else if (GameMain.maxScene >= levelLimits[3] && GameMain.currentScene <= levelLimits[3]) {
            result = ((levelLimits[3] - levelLimits[2]) - countUnmarkedStages()) * 100 / (levelLimits[3] - levelLimits[2]);
        } else if (GameMain.maxScene <= levelLimits[4] && GameMain.currentScene <= levelLimits[4]) {
            result = ((GameMain.maxScene - levelLimits[3]) - countUnmarkedStages()) * 100 / (levelLimits[4] - levelLimits[3]);
        } else if (GameMain.maxScene >= levelLimits[4] && GameMain.currentScene <= levelLimits[4]) {
            result = ((levelLimits[4] - levelLimits[3]) - countUnmarkedStages()) * 100 / (levelLimits[4] - levelLimits[3]);
        } else if (GameMain.maxScene <= levelLimits[5] && GameMain.currentScene <= levelLimits[5]) {
            result = ((GameMain.maxScene - levelLimits[4]) - countUnmarkedStages()) * 100 / (levelLimits[5] - levelLimits[4]);
        } else if (GameMain.maxScene >= levelLimits[5] && GameMain.currentScene <= levelLimits[5]) {
            result = ((levelLimits[5] - levelLimits[4]) - countUnmarkedStages()) * 100 / (levelLimits[5] - levelLimits[4]);
        } else if (GameMain.maxScene <= levelLimits[6] && GameMain.currentScene <= levelLimits[6]) {
            result = ((GameMain.maxScene - levelLimits[5]) - countUnmarkedStages()) * 100 / (levelLimits[6] - levelLimits[5]);
        } else if (GameMain.maxScene >= levelLimits[6] && GameMain.currentScene <= levelLimits[6]) {
            result = ((levelLimits[6] - levelLimits[5]) - countUnmarkedStages()) * 100 / (levelLimits[6] - levelLimits[5]);
        } else if (GameMain.maxScene <= levelLimits[7] && GameMain.currentScene <= levelLimits[7]) {
            result = ((GameMain.maxScene - levelLimits[6]) - countUnmarkedStages()) * 100 / (levelLimits[7] - levelLimits[6]);
        } else if (GameMain.maxScene >= levelLimits[7] && GameMain.currentScene <= levelLimits[7]) {
            result = ((levelLimits[7] - levelLimits[6]) - countUnmarkedStages()) * 100 / (levelLimits[7] - levelLimits[6]);
        } else if (GameMain.maxScene <= levelLimits[8] && GameMain.currentScene <= levelLimits[8]) {
            result = ((GameMain.maxScene - levelLimits[7]) - countUnmarkedStages()) * 100 / (levelLimits[8] - levelLimits[7]);
        } else {
            result = ((levelLimits[8] - levelLimits[7]) - countUnmarkedStages()) * 100 / (levelLimits[8] - levelLimits[7]);
        }
        return result;
    }

    /**
     * Marks the current scene's entry in its tier row by adding 1000, so that later isStageMissing
     * and countUnmarkedStages calls see it as filled. It then fires dialog event 16 once every entry
     * in every row is marked.
     */
    public void markStageFilled() {
        int[] stageRow = pickStageRow(stageCells);
        if (stageRow != null) {
            for (int i = 0; i < stageRow.length; i++) {
                // Entries are compared with currentScene + 1, the same one-based numbering as the
                // layouts. Example: currentScene 29 turns entry 30 into 1030. The /1000 test stops
                // a second call from adding another 1000.
                if (stageRow[i] == GameMain.currentScene + 1 && stageRow[i] != 291) {
                    if (stageRow[i] / 1000 <= 0) {
                        stageRow[i] = stageRow[i] + 1000;
                    }
                } else if (stageRow[i] == 291 && GameMain.savedScene == 290) {
                    if (stageRow[i] / 1000 <= 0) {
                        stageRow[i] = stageRow[i] + 1000;
                    }
                }
            }
        }
        // stageTier and pickStageRow use the same tier bounds, so this stores back the same array
        // that was just edited.
        stageCells[stageTier()] = stageRow;
        // Any unmarked entry ends the method without the event. Empty rows add no entries.
        for(int i = 0; i < stageCells.length; i++) {
        	for(int j = 0; j < stageCells[i].length; j++) {
        		if(stageCells[i][j] / 1000 <= 0) {
        			return;
        		}
        	}
        }
        // Reached on every call that finds all entries marked.
        GameMain.dialog.unlockAchievement(16, TaskScreen.maxLevel);
    }

    /**
     * Reads one int per stageCells entry, in row and column order. The row lengths come from the
     * initializer, so they must match those used by writeState when the data was saved.
     */
    public void readState(DataInputStream dis) {
        for (int i = 0; i < stageCells.length; i++) {
            if (stageCells[i] != null) {
                for (int j = 0; j < stageCells[i].length; j++) {
                    try {
                        stageCells[i][j] = dis.readInt();
                    } catch (IOException ioe) {
                        // A failed read reports a fatal error but does not stop the loop, so the
                        // following reads are still attempted.
                        GameMain.showFatalError(ioe.toString());
                    }
                }
            }
        }
    }

    /**
     * Writes each stageCells entry as an int in the same order readState reads them. The first
     * IOException ends the write and is reported as fatal.
     */
    public void writeState(DataOutputStream dos) {
        try {
            for (int i = 0; i < stageCells.length; i++) {
                for (int j = 0; j < stageCells[i].length; j++) {
                    dos.writeInt(stageCells[i][j]);
                }
            }
        } catch (IOException ioe) {
            GameMain.showFatalError(ioe.toString());
        }
    }

    /**
     * Per-tier scene numbers, one-based like the layouts, that count as filled only after
     * markStageFilled adds 1000. This is the only state here that is saved. Rows with no entries
     * add nothing to progress and never block the completion event.
     */
    int[][] stageCells = new int[][] {
			{},
			{ 30, 29, 38},
			{ 65, 59, 60, 291, 74, 81, 82},
			{ 118, 116, 109, 107, 104, 103},
			{ 134, 152, 158},
			{ 185, 190, 189 },
			{ 219, 231, 232 },
			{ 245, 262, 272},
			{},
			{}
	};

    /**
     * Chooses the inner fill colour of a cell: grey while unreached (low digits 20 or less),
     * otherwise red if GameMain.containsLevel holds for its scene and a different colour if not.
     */
    public void setTileColor(Graphics g, int code) {
        if (GameMain.containsLevel(code / 1000)) {
            if (code % 1000 % 100 <= 20) {
                g.setColor(4144959);
            } else {
                g.setColor(16711680);
            }
        } else if (code % 1000 % 100 <= 20) {
            g.setColor(4144959);
        } else {
            g.setColor(3185851);
        }
    }

    /**
     * Chooses the colour for the border between a cell and a neighbour. Cells for which
     * containsLevel holds use the same colours as setTileColor.
     */
    public void setConnectColor(Graphics g, int code, int neighbor) {
        if (GameMain.containsLevel(code / 1000)) {
            if (code % 1000 % 100 <= 20) {
                g.setColor(4144959);
            } else {
                g.setColor(16711680);
            }
        } else if (code % 1000 % 100 <= 20) {
            // An unreached cell beside a reached one keeps a white border, and two unreached cells
            // merge in grey.
            if (neighbor % 1000 % 100 > 20) {
                g.setColor(16777215);
            } else {
                g.setColor(4144959);
            }
        } else if (code / 1000 != neighbor / 1000) {
            g.setColor(16777215);
        } else {
            g.setColor(3185851);
        }
    }

	public void onEvent(GameSprite spr) {

	}

	/**
	 * True when sceneNumber does not appear, as written, in the current tier's stageCells row.
	 * Adding 1000 to an entry makes this true again for that scene.
	 */
	public boolean isStageMissing(int sceneNumber) {
        int[] stageRow = pickStageRow(stageCells);
        for (int i = 0; i < stageRow.length; i++) {
            if (stageRow[i] == sceneNumber) {
                return false;
            }
        }
        return true;
    }

	/**
	 * Runs its own blocking loop rather than drawing a single frame. The grid and the initial view
	 * are built once before the loop, and panning only moves originX/originY. The method returns
	 * after an exit key.
	 */
	public void paint(Graphics g) {
		int[][] grid = prepareGrid(pickStageLayout(maps));
		recalcOffsets();
		boolean isFinished = false;
        // The viewport is 176 by 180 pixels, positioned from the size of TaskScreen image 5.
        int dialogX = TaskScreen.imageSizes[5][2] + 35 - 10;
        int dialogY = 15 + (TaskScreen.imageSizes[5][3] + 20);
        int dialogWidth = 176;
        int dialogHeight = 180;
        int frameCount = 0;

        while (!isFinished) {
            GameCanvas.updateKeys();
            // The panel is drawn with false before the map and with true after it, so the map sits
            // between the two.
            GameMain.dialog.drawPanel(g, false);
            g.setClip(dialogX, dialogY, dialogWidth, dialogHeight);
            frameCount++;

            // First pass draws cell bodies and skips cells that lie entirely outside the viewport,
            // so that joins and corners drawn later are not covered.
            for (int i = 0; i < grid.length; i++) {
                for (int j = 0; j < grid[i].length; j++) {
                    if (this.cellWidth * j + this.originX <= dialogX - this.cellWidth || this.cellWidth * j + this.originX >= dialogX + dialogWidth || this.cellHeight * i + this.originY < dialogY - this.cellHeight || this.cellHeight * i + this.originY > dialogY + dialogHeight) {
                    } else {
                        drawCell(g, grid, i, j);
                    }
                }
            }
            // Connectors and icons use a window one cell wider on the right than the first pass.
            for (int i2 = 0; i2 < grid.length; i2++) {
                for (int j2 = 0; j2 < grid[i2].length; j2++) {
                    if (this.cellWidth * j2 + this.originX < dialogX - this.cellWidth || this.cellWidth * j2 + this.originX > dialogX + dialogWidth + this.cellWidth || this.cellHeight * i2 + this.originY < dialogY - this.cellHeight || this.cellHeight * i2 + this.originY > dialogY + dialogHeight) {
                    } else {
                        drawConnector(g, grid, i2, j2);
                        drawTileIcons(g, grid, i2, j2);
                    }
                }
            }
            // The highlight pass runs last so the marker is drawn over every cell and icon.
            for (int i3 = 0; i3 < grid.length; i3++) {
                for (int j3 = 0; j3 < grid[i3].length; j3++) {
                    if (this.cellWidth * j3 + this.originX < dialogX - this.cellWidth || this.cellWidth * j3 + this.originX > dialogX + dialogWidth + this.cellWidth || this.cellHeight * i3 + this.originY < dialogY - this.cellHeight || this.cellHeight * i3 + this.originY > dialogY + dialogHeight) {
                    } else {
                        g.setClip(dialogX, dialogY, dialogWidth, dialogHeight);
                        drawHighlight(g, j3, i3, frameCount);
                    }
                }
            }
            GameMain.dialog.drawPanel(g, true);
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            // The outer frame alternates between a 180 and a 178 pixel square, in step with the
            // large-ring highlight frames.
            if (frameCount % 4 == 2) {
                GameMain.dialog.drawFrame(g, TaskScreen.originX - 2, TaskScreen.originY + 14, 180, 180);
            } else {
                GameMain.dialog.drawFrame(g, TaskScreen.originX - 1, TaskScreen.originY + 14 + 1, 178, 178);
            }

            // Legend row of the four icons used by drawTileIcons, spaced 45 pixels apart. The
            // labels below place statNames 50, 51, 52 and 49 next to them in that order.
            GameMain.display.drawRegionToBuffer(TaskScreen.images[74], 15, 24, 11, 11, GameCanvas.boolsToIndex(false, false), TaskScreen.originX - 5 + 6, TaskScreen.originY + 200 - 16 + 15, 0);
            GameMain.display.drawRegionToBuffer(TaskScreen.images[74], 15, 34, 15, 13, GameCanvas.boolsToIndex(false, false), TaskScreen.originX - 5 + 6 + 45, TaskScreen.originY + 200 - 16 + 15, 0);
            GameMain.display.drawRegionToBuffer(TaskScreen.images[74], 22, 0, 11, 10, GameCanvas.boolsToIndex(false, false), TaskScreen.originX - 5 + 6 + 45 * 2, TaskScreen.originY + 200 - 16 + 15, 0);
            GameMain.display.drawRegionToBuffer(TaskScreen.images[74], 22, 10, 11, 13, GameCanvas.boolsToIndex(false, false), TaskScreen.originX - 5 + 6 + 45 * 3, TaskScreen.originY + 200 - 16 + 15, 0);

            g.setColor(16776960);
            GameMain.drawTextAligned(g, TaskScreen.statNames[49], TaskScreen.originX - 5 + 6 + 45 * 3 + 15, TaskScreen.originY + 200 - 16 + 15, 0);
            GameMain.drawTextAligned(g, TaskScreen.statNames[50], TaskScreen.originX - 5 + 6 + 45 * 0 + 15, TaskScreen.originY + 200 - 16 + 15, 0);
            GameMain.drawTextAligned(g, TaskScreen.statNames[51], TaskScreen.originX - 5 + 6 + 45 * 1 + 15, TaskScreen.originY + 200 - 16 + 15, 0);
            GameMain.drawTextAligned(g, TaskScreen.statNames[52], TaskScreen.originX - 5 + 6 + 45 * 2 + 15, TaskScreen.originY + 200 - 16 + 15, 0);

            int headerIndent = 4;
            // Header text is followed by "城镇" at the end scene, and by the tier's floor name
            // otherwise.
            GameMain.drawTextAligned(g, TaskScreen.statNames[53], TaskScreen.originX - headerIndent + 6, (TaskScreen.originY - 10) + 15, 0);
            if (GameMain.currentScene == GameMain.endScene) {
                GameMain.drawTextAligned(g, "城镇", TaskScreen.originX - headerIndent + 6 + 64 + 26, (TaskScreen.originY - 10) + 15, 0);
            } else {
                GameMain.drawTextAligned(g, TaskScreen.floorNames[stageTier()], TaskScreen.originX - headerIndent + 6 + 64, (TaskScreen.originY - 10) + 15, 0);
            }
            TaskScreen.drawSpriteFrame(g, TaskScreen.images[41], ((TaskScreen.originX - 2) + 6) + 49, ((TaskScreen.originY - 9) + 15), 11, 41);
            // progressPercent is recalculated on every frame, but it reads only stored state, so
            // the value is constant while the loop runs.
            TaskScreen.drawNumber(g, TaskScreen.originX - 2 + 6 + 8 + 5, (TaskScreen.originY - 9) + 15, progressPercent(), 15);
            // Keys 256 and 1024 or the left soft key end the loop. The key state is reset so the
            // same press does not reach the next screen.
            if (GameCanvas.wasKeyPressed(256) || GameCanvas.wasKeyPressed(1024) || GameCanvas.isLeftSoftPressed()) {
                isFinished = true;
                GameCanvas.resetKeys();
            } else if (GameCanvas.wasKeyPressed(64) || GameCanvas.isKeyHeld(64)) {
                this.originX += this.scrollStep;
                if (this.originX >= GameCanvas.screenWidth / 2) {
                    this.originX = GameCanvas.screenWidth / 2;
                }
            } else if (GameCanvas.wasKeyPressed(4) || GameCanvas.isKeyHeld(4)) {
                this.originX -= this.scrollStep;
                // The opposite pan is undone if the grid's right edge would reach the screen
                // centre. Key 1 and key 16 apply the same two limits vertically.
                if (this.originX + (grid[0].length * this.cellWidth) <= GameCanvas.screenWidth / 2) {
                    this.originX += this.scrollStep;
                }
            } else if (GameCanvas.wasKeyPressed(1) || GameCanvas.isKeyHeld(1)) {
                this.originY += this.scrollStep;
                if (this.originY >= GameCanvas.screenHeight / 2) {
                    this.originY = GameCanvas.screenHeight / 2;
                }
            } else if (GameCanvas.wasKeyPressed(16) || GameCanvas.isKeyHeld(16)) {
                this.originY -= this.scrollStep;
                if (this.originY + (grid.length * this.cellHeight) <= GameCanvas.screenHeight / 2) {
                    this.originY += this.scrollStep;
                }
            }

            // Key releases are applied after input has been read, so a quick press still registers
            // as wasKeyPressed for this frame.
            GameCanvas.applyPendingReleases();
            GameMain.display.flushFrame();
            // The 80 ms pause paces the loop at about 12 frames per second, which also sets the
            // highlight's blink rate.
            GameMain.sleepMillis(80L);
        }
	}

}
