// Creates class Feedback (client class creation is off in parse-server 9) and, unless School
// SampleU001 exists, POSTs every row of seed.json (School last) with the master key.
const H = { 'X-Parse-Application-Id': 'campusmap', 'X-Parse-Master-Key': 'masterkey', 'Content-Type': 'application/json' };
const req = (method, path, body) => fetch('http://127.0.0.1:1337/parse' + path, { method, headers: H, body: body && JSON.stringify(body) });
const ok = async (r, what) => { if (!r.ok) throw new Error(what + ': ' + (await r.text())); };
(async () => {
  const S = { type: 'String' }, f = await req('POST', '/schemas/Feedback',
    { fields: { name: S, email: S, content: S, consent: { type: 'Boolean' }, schoolId: S } });
  if (!f.ok && (await f.json()).code !== 103) throw new Error('Feedback schema: ' + f.status);
  if ((await req('GET', '/classes/School/SampleU001')).ok) return console.log('seed already loaded');
  for (const [cls, rows] of Object.entries(require('./seed.json')))
    for (const row of rows) await ok(await req('POST', '/classes/' + cls, row), cls + ' ' + row.objectId);
  console.log('seed loaded');
})().catch(e => { console.error(e.message); process.exit(1); });
