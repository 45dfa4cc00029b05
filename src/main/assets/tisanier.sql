CREATE TABLE tisanes (_id INTEGER PRIMARY KEY, tisane TEXT NOT NULL, prop TEXT, fav INTEGER NOT NULL DEFAULT 0);
CREATE TABLE symptomes (_id INTEGER PRIMARY KEY, symptome TEXT NOT NULL, remede TEXT, fav INTEGER NOT NULL DEFAULT 0);
INSERT INTO tisanes (_id, tisane, prop) VALUES
 (1, 'Camomille', 'Apaisante, elle aide à trouver le sommeil et calme les digestions difficiles.'),
 (2, 'Menthe poivrée', 'Digestive et rafraîchissante, elle soulage les ballonnements et les nausées.'),
 (3, 'Tilleul', 'Calmant léger, il favorise la détente et l''endormissement.'),
 (4, 'Verveine', 'Relaxante, elle facilite la digestion après les repas.'),
 (5, 'Thym', 'Antiseptique, il aide à lutter contre la toux et les maux de gorge.'),
 (6, 'Gingembre', 'Réchauffant, il limite les nausées et stimule la digestion.'),
 (7, 'Romarin', 'Tonique, il stimule l''organisme et soutient le foie.'),
 (8, 'Mélisse', 'Apaisante, elle réduit la nervosité et les spasmes digestifs.'),
 (9, 'Ortie', 'Riche en minéraux, elle est reminéralisante et légèrement diurétique.'),
 (10, 'Fenouil', 'Carminatif, il réduit les gaz et les ballonnements.');
INSERT INTO symptomes (_id, symptome, remede) VALUES
 (1, 'Insomnie', 'Tilleul, camomille ou mélisse, une tasse le soir.'),
 (2, 'Digestion difficile', 'Menthe poivrée, verveine ou fenouil après le repas.'),
 (3, 'Toux', 'Thym, éventuellement avec du miel.'),
 (4, 'Nausées', 'Gingembre ou menthe poivrée, à petites gorgées.'),
 (5, 'Stress', 'Mélisse, tilleul ou camomille dans la journée.'),
 (6, 'Fatigue', 'Romarin ou ortie le matin.'),
 (7, 'Ballonnements', 'Fenouil ou menthe poivrée après le repas.');
